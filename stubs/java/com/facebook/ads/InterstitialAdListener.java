// Stand-in for the Facebook Audience Network SDK (not served here): loads answer on the main looper; an empty placement id fails with error code 1001, any other loads an ad whose texts come from the id.
package com.facebook.ads;

/**
 * Also told when an interstitial is displayed and when it is dismissed.
 */
public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
