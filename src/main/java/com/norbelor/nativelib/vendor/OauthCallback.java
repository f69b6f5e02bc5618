/*
 * OauthClientWrapper.grantAccess reports here with the vendor, whether a token came back, and the
 * error text.
 */
package com.norbelor.nativelib.vendor;

public abstract class OauthCallback {
    public abstract void onTokenRefresh(short vendor, boolean valid, String error);
}
