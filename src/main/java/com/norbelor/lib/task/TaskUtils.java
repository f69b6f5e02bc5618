/*
 * Both methods share one Handler on the main looper, so remove cancels only pending runs of the
 * same Runnable instance that was passed to postDelayed.
 */
package com.norbelor.lib.task;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main thread after a delay.
 */
public class TaskUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void postDelayed(Runnable task, long delayMillis) {
        MAIN.postDelayed(task, delayMillis);
    }

    public static void remove(Runnable task) {
        MAIN.removeCallbacks(task);
    }
}
