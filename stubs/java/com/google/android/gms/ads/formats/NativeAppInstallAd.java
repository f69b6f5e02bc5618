// Stand-in for the Google Mobile Ads SDK (not served here): loads answer on the main looper; an empty ad unit id fails with error code 3, any other loads an ad whose texts come from the id.
package com.google.android.gms.ads.formats;

public class NativeAppInstallAd extends NativeAd {

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }

    public NativeAppInstallAd(String adUnitId) {
        super(adUnitId);
    }

    public Image getIcon() {
        return new Image();
    }

    /**
     * An ad unit id with "unrated" in it has no rating.
     */
    public Double getStarRating() {
        // Otherwise always 4.5, where the SDK gives the app's store rating.
        return adUnitId.contains("unrated") ? null : 4.5;
    }
}
