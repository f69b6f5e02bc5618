/*
 * Drives one sign-in. The page is opened at the URL from generateAuthorizationUrl or its callback
 * form, and every URL the page loads is then passed to grantAccess, which catches the redirect and
 * finishes through OauthCallback. Both network steps are POSTs through Platform.request that carry
 * the vendor number, so their answers arrive on the main thread. Only vendors 1 to 5 get an
 * instance, and its vendor never changes.
 */
package com.norbelor.nativelib.vendor;

import android.net.Uri;
import android.text.TextUtils;

import com.norbelor.nativelib.Platform;
import com.norbelor.nativelib.StringCallback;
import com.norbelor.nativelib.platform.HttpResponse;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Signs in with an OAuth vendor (1 to 5): builds the authorization page's URL, takes the redirect
 * that carries the code, and exchanges the code for a token.
 */
public class OauthClientWrapper {
    private final short mVendor;
    private final OauthCallback mCallback;

    private OauthClientWrapper(short vendor, OauthCallback callback) {
        this.mVendor = vendor;
        this.mCallback = callback;
    }

    /**
     * Null for a vendor with no client.
     */
    public static OauthClientWrapper get(short vendor, OauthCallback callback) {
        return vendor >= 1 && vendor <= 5 ? new OauthClientWrapper(vendor, callback) : null;
    }

    private String redirectUri() {
        return Platform.server() + "oauth/redirect";
    }

    public String generateAuthorizationUrl(ArrayList<String> scope, String state) {
        // Uri.Builder encodes each value, so scope [email, profile] becomes scope=email%2Cprofile;
        // a null scope or state is sent as an empty value instead of being dropped.
        return Uri.parse(Platform.server() + "oauth/authorize").buildUpon()
                .appendQueryParameter("vendor", String.valueOf(mVendor))
                .appendQueryParameter("scope", scope == null ? "" : TextUtils.join(",", scope))
                .appendQueryParameter("state", state == null ? "" : state)
                .appendQueryParameter("redirect_uri", redirectUri()).build().toString();
    }

    /**
     * Gets a request token first; the URL carries it. An empty URL means the token was refused.
     */
    public void generateAuthorizationUrlWithCallback(final ArrayList<String> scope, final String state,
                                                     final StringCallback callback) {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("vendor", String.valueOf(mVendor));
        Platform.request(true, "oauth/request_token", parameters, new Platform.ResponseListener() {
            @Override
            public void onResponse(HttpResponse response) {
                // Any status other than 200 yields the empty string; otherwise the response body
                // is appended as oauth_token to the URL built above.
                callback.onResult(response.getCode() != 200 ? "" : Uri.parse(generateAuthorizationUrl(scope, state))
                        .buildUpon().appendQueryParameter("oauth_token", response.getBody()).build().toString());
            }
        });
    }

    /**
     * True when the URL is the redirect, which this client handles instead of the page.
     */
    public boolean grantAccess(String url) {
        // This is a prefix match, so the redirect URI followed by any query string is taken; any
        // other URL returns false and is left to the page.
        if (url == null || !url.startsWith(redirectUri())) {
            return false;
        }
        Uri redirect = Uri.parse(url);
        String code = redirect.getQueryParameter("code");
        if (code == null) {
            // No code means the vendor refused. The error query value, which may be null, goes
            // straight to the callback, and no request is made.
            mCallback.onTokenRefresh(mVendor, false, redirect.getQueryParameter("error"));
            return true;
        }
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("vendor", String.valueOf(mVendor));
        parameters.put("code", code);
        Platform.request(true, "oauth/token", parameters, new Platform.ResponseListener() {
            @Override
            public void onResponse(HttpResponse response) {
                // On failure the response body becomes the error text; on success the error is
                // null.
                boolean valid = response.getCode() == 200;
                mCallback.onTokenRefresh(mVendor, valid, valid ? null : response.getBody());
            }
        });
        return true;
    }
}
