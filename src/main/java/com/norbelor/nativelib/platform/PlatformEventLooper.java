/*
 * Platform.post forwards here, and Platform.request delivers every response through post.
 */
package com.norbelor.nativelib.platform;

/**
 * Runs tasks on the main thread.
 */
public abstract class PlatformEventLooper {
    public abstract void post(AsyncTask task);

    public abstract void postDelayed(AsyncTask task, long delay);

    public abstract void cancel(AsyncTask task);
}
