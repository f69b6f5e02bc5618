/*
 * Passed to PlatformHttpClient.stream together with the URL and headers; onFinish takes a status
 * code.
 */
package com.norbelor.nativelib.platform;

/**
 * Receives a streamed body chunk by chunk; false from either method stops the stream.
 */
public abstract class HttpStreamCallback {
    public abstract boolean onLengthAvailable(long length);

    public abstract boolean onDataAvailable(byte[] data, int length);

    public abstract boolean cancelled();

    public abstract void onFinish(int code);
}
