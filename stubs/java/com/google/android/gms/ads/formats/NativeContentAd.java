// Stand-in for the Google Mobile Ads SDK (not served here): loads answer on the main looper; an empty ad unit id fails with error code 3, any other loads an ad whose texts come from the id.
package com.google.android.gms.ads.formats;

public class NativeContentAd extends NativeAd {

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }

    public NativeContentAd(String adUnitId) {
        super(adUnitId);
    }

    public CharSequence getAdvertiser() {
        return "Advertiser " + adUnitId;
    }
}
