// Stand-in for the Facebook Audience Network SDK (not served here): loads answer on the main looper; an empty placement id fails with error code 1001, any other loads an ad whose texts come from the id.
package com.facebook.ads;

/**
 * Told when an ad fails or loads, is clicked, or logs its impression.
 */
public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
