/*
 * Platform.request uses startFromPool for every HTTP call; the daemon and background starters also
 * take a thread name.
 */
package com.norbelor.nativelib.platform;

/**
 * Runs tasks off the main thread.
 */
public abstract class PlatformThreadFactory {
    public abstract void startDaemon(String name, AsyncTask task);

    public abstract void startBackground(String name, AsyncTask task);

    public abstract void startFromPool(AsyncTask task);
}
