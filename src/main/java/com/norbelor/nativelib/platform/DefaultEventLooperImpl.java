/*
 * Runs AsyncTask objects on the Android main thread, now or after a delay, through one lazily
 * created shared instance. Each post wraps the task in a Runnable given to a main-looper Handler
 * and records it in mTaskMap. That entry marks the task as queued, makes a second post ignored
 * while pending, and lets cancel find the Runnable to remove.
 */
package com.norbelor.nativelib.platform;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.norbelor.nativelib.Constants;

import java.util.WeakHashMap;

public class DefaultEventLooperImpl extends PlatformEventLooper {
    private static final String TAG = "DefaultEventLooper";
    private static final boolean LOCAL_LOGV = true;

    /**
     * Holder idiom: the instance is built on first call, and class initialization makes sure it is
     * built once.
     */
    public static PlatformEventLooper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private final Handler mHandler;

    /**
     * Weak keys let a task nobody else references drop out of the map; duplicates are matched by
     * the task's equals and hashCode.
     */
    volatile WeakHashMap<AsyncTask, Runnable> mTaskMap;

    private DefaultEventLooperImpl() {
        this.mHandler = new Handler(Looper.getMainLooper());
        this.mTaskMap = new WeakHashMap<>();

        if (Constants.isDebugLoggingEnabled()) {
            Log.d(TAG, "Event looper init");
        }
    }

    @Override
    public void post(AsyncTask task) {
        // A zero delay still goes through the Handler, so the task runs on a later main-loop turn,
        // not inside this call.
        this.postDelayed(task, 0L);
    }

    @Override
    public void postDelayed(final AsyncTask task, long delay) {
        if (Constants.isDebugLoggingEnabled())  {
            Log.d(TAG, "Enqueuing task " + task + "; delay: " + delay + "; tasks already in queue: " + this.mTaskMap.size());
        }
        // Example: posting one task with delay 100 and then with delay 0 runs it once, after 100
        // ms.
        if (!this.mTaskMap.containsKey(task)) {
            Runnable runnable = new Runnable() {
                public void run() {
                    if (Constants.isDebugLoggingEnabled()) {
                        Log.d(TAG, "Running task " + task);
                    }
                    // No longer queued once it runs, so execute() may post the task again.
                    DefaultEventLooperImpl.this.mTaskMap.remove(task);
                    try {
                        task.execute();
                    } catch (Throwable t) {
                        // Logged, not rethrown, so one failing task does not crash the main looper
                        // thread.
                        Log.w(TAG, "Exception occurred during task execution", t);
                    } finally {
                        if (Constants.isDebugLoggingEnabled()) {
                            Log.d(TAG, "Task finished " + task);
                        }
                        // A post made by execute() itself stays queued.
                        if (DefaultEventLooperImpl.this.mTaskMap.get(task) == this) {
                            DefaultEventLooperImpl.this.mTaskMap.remove(task);
                        }
                    }
                }
            };
            // Remember the runnable so the task counts as queued and can be cancelled
            this.mTaskMap.put(task, runnable);
            this.mHandler.postDelayed(runnable, delay);
        } else {
            Log.i(TAG, "Task already queued, ignoring " + task);
        }
    }

    @Override
    public void cancel(AsyncTask task) {
        if (Constants.isDebugLoggingEnabled()) {
            Log.d(TAG, "Cancelling task " + task);
        }

        // A null task does nothing beyond the log line.
        if (task != null) {
            Runnable callback = mTaskMap.get(task);

            if (callback != null) {
                // Drops a pending run; a task already executing is not stopped, only its entry is
                // removed.
                mHandler.removeCallbacks(callback);
            }

            mTaskMap.remove(task);
        }
    }

    private static class SingletonHolder {
        private static DefaultEventLooperImpl INSTANCE = new DefaultEventLooperImpl();
    }
}
