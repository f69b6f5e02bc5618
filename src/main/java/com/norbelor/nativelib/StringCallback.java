/*
 * Receives one string result; OauthClientWrapper passes the authorization URL, or an empty string
 * on refusal.
 */
package com.norbelor.nativelib;

public abstract class StringCallback {
    public abstract void onResult(String result);
}
