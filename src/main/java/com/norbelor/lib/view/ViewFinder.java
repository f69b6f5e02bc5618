/*
 * Wraps findViewById for an activity, a view subtree or a window.
 */
package com.norbelor.lib.view;

import android.app.Activity;
import android.view.View;
import android.view.Window;

/**
 * Looks views up by id; the generic forms cast to whatever the caller assigns to.
 */
public class ViewFinder {

    public static View findView(Activity activity, int id) {
        return activity.findViewById(id);
    }

    public static View findView(View root, int id) {
        return root.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, int id) {
        return (T) root.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(Window window, int id) {
        return (T) window.findViewById(id);
    }
}
