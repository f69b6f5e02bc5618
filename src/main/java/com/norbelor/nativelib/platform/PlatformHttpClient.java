/*
 * Abstract synchronous HTTP operations. Each returns an HttpResponse except stream, which reports
 * through its callback. Platform.request calls get or post from a pool thread with the parameters
 * map and with null headers and null required headers, so an implementation must accept those
 * nulls.
 */
package com.norbelor.nativelib.platform;

import java.util.HashMap;
import java.util.HashSet;

/**
 * The HTTP client the core uses; the app hands in DefaultHttpImpl.
 */
public abstract class PlatformHttpClient {
    public abstract HttpResponse head(String endpoint, HashMap<String, String> headers, HashMap<String, String> parameters, HashSet<String> requiredHeaders);

    public abstract HttpResponse get(String endpoint, HashMap<String, String> headers, HashMap<String, String> parameters, HashSet<String> requiredHeaders);

    public abstract HttpResponse post(String endpoint, HashMap<String, String> headers, HashMap<String, String> parameters, HashSet<String> requiredHeaders);

    public abstract HttpResponse download(String url, String localFilepath, HashMap<String, String> headers);

    public abstract HttpResponse upload(String endpoint, HashMap<String, String> headers, HashMap<String, String> parameters, HashMap<String, String> files);

    public abstract void stream(String url, HttpStreamCallback callback, HashMap<String, String> headers);
}
