/*
 * An immutable holder returned by PlatformHttpClient. Platform.request hands it unchanged to the
 * listener, and the callers compare getCode with 200 and read getBody as a token, an error or
 * JSON.
 */
package com.norbelor.nativelib.platform;

import java.util.HashMap;

/**
 * A status code, the body as text and the headers that were asked for.
 */
public final class HttpResponse {
    final int mCode;
    final String mBody;
    final HashMap<String, String> mHeaders;

    public HttpResponse(int code, String body, HashMap<String, String> headers) {
        this.mCode = code;
        this.mBody = body;
        this.mHeaders = headers;
    }

    public int getCode() {
        return mCode;
    }

    public String getBody() {
        return mBody;
    }

    public HashMap<String, String> getHeaders() {
        return mHeaders;
    }
}
