/*
 * Platform wraps every request and every main-thread answer in one of these.
 */
package com.norbelor.nativelib.platform;

/**
 * A unit of work handed to PlatformEventLooper or PlatformThreadFactory.
 */
public abstract class AsyncTask {
    public abstract void execute();
}
