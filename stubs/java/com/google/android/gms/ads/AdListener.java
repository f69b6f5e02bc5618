// Stand-in for the Google Mobile Ads SDK (not served here): loads answer on the main looper; an empty ad unit id fails with error code 3, any other loads an ad whose texts come from the id.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
