/*
 * Sends one install request carrying the app key and the promotion id, and reports the result to
 * an optional callback once the platform answers. mSending covers the span from send until the
 * response arrives.
 */
package com.calsario.promotion;

import com.norbelor.nativelib.Platform;
import com.norbelor.nativelib.platform.HttpResponse;
import com.tracking.sdk.callback.InstallCallback;
import com.tracking.sdk.config.AppConfig;

import java.util.HashMap;

/**
 * Posts the install report to the tracker and hands its answer ("ok" when taken) to the callback.
 */
public class InstallSender {
    private InstallCallback mCallback;
    private boolean mSending;

    public void setCallback(InstallCallback callback) {
        this.mCallback = callback;
    }

    public boolean isSending() {
        return mSending;
    }

    public void send() {
        // Set before the request and cleared only in the listener, so isSending stays true for as
        // long as no response has arrived.
        mSending = true;
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("app_key", AppConfig.getInstance().getSettings().appKey);
        parameters.put("promotion_id", String.valueOf(PromotionManager.getPromotionId()));
        Platform.request(true, "install", parameters, new Platform.ResponseListener() {
            @Override
            public void onResponse(HttpResponse response) {
                mSending = false;
                if (mCallback != null) {
                    // Any status other than 200 reaches the callback as an empty string, and with
                    // no callback set the answer is dropped.
                    mCallback.onResult(response.getCode() == 200 ? response.getBody() : "");
                }
            }
        });
    }
}
