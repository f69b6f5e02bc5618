/*
 * Calls a public no-argument method by name through reflection; destroyCppProxy uses it to call
 * "destroy" and logs a warning instead of throwing when that fails.
 */
package com.norbelor.nativelib;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DjinniHelper {

    public static final boolean FORCE_FREE_CPP_PROXY = false;

    private static final String TAG = DjinniHelper.class.getSimpleName();

    public static void destroyCppProxy(final Object proxy) {
        try {
            executeMethod(proxy, "destroy");
        } catch (Throwable e) {
            Log.w(TAG, "Could not destroy C++ proxy of object " + proxy);
        }
    }

    public static void executeMethod(final Object obj, final String methodName) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // getMethod finds only public methods, inherited ones included.
        final Method method = obj.getClass().getMethod(methodName);
        // Kept so the flag can be set back after the call.
        boolean isAccessible = method.isAccessible();

        if (!isAccessible) {
            method.setAccessible(true);
        }

        method.invoke(obj);

        if (!isAccessible) {
            method.setAccessible(false);
        }
    }
}
