/*
 * Loads one interstitial ad by trying an ordered list of Facebook and AdMob placements until one
 * succeeds. startFetchAd records the start time and calls fetchNextPlacement, which builds the
 * vendor's ad with a listener bound to that placement. A listener's failure callback calls
 * fetchNextPlacement again, and its load callback reports to InterstitialLoadCallback, so
 * placementIndex and fetchStartTime are shared across the whole chain. The caller then takes the
 * ad from getFacebookInterstitial or getAdmobInterstitial, and dismiss events are passed to the
 * listener in closedListenerRef when one is held. Show, click, load and error events are also
 * forwarded to AdHelper.
 */
package com.evlelor.video.ads;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.norbelor.nativelib.AdPlacement;
import com.evlelor.video.nativelib.AdHelper;
import com.evlelor.video.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Facebook 或者 AdMob 的插页广告
 */
public class InterstitialAdManager {
    private static final String logTag = InterstitialAdManager.class.getSimpleName();
    private com.facebook.ads.InterstitialAd facebookInterstitial;
    private com.google.android.gms.ads.InterstitialAd admobInterstitial;
    /**
     * Wall-clock time of the last Facebook load, checked by the 45-minute expiry in
     * getFacebookInterstitial.
     */
    private long fbLoadedTime;
    /**
     * Application context taken in startFetchAd, so the ads don't keep an Activity alive.
     */
    private Context context;

    /**
     * Tried in list order and only read by index here, never modified.
     */
    private ArrayList<AdPlacement> placements;
    /**
     * Index of the next placement to try. It advances after each load is started, so it also marks
     * whether startFetchAd has already run.
     */
    private int placementIndex; // from 0
    private WeakReference<AdClosedListener> closedListenerRef;
    private InterstitialLoadCallback loadCallback;
    /**
     * Start of the whole fetch. The 5-second limit in fetchNextPlacement is measured from here,
     * not per placement.
     */
    private long fetchStartTime;

    public InterstitialAdManager(ArrayList<AdPlacement> ps) {
        placements = ps;
        placementIndex = 0;
    }

    public void setLoadCallback(InterstitialLoadCallback callback) {
        this.loadCallback = callback;
    }

    /**
     * Runs once per instance: once a placement has been started the index is nonzero and a second
     * call throws. With a null or empty list the index stays 0 and onAllFailed fires at once.
     */
    public void startFetchAd(Context context) {
        if (placementIndex != 0) {
            throw new RuntimeException("you have called startFetchAd before");
        }
        this.context = context.getApplicationContext();
        fetchStartTime = System.currentTimeMillis();
        fetchNextPlacement();
    }

    /**
     * Returns the ad only if it is loaded and was loaded under 45 minutes ago (45*60*1000 =
     * 2,700,000 ms). Otherwise it returns null and starts no reload.
     */
    public com.facebook.ads.InterstitialAd getFacebookInterstitial() {
        if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()
                && System.currentTimeMillis() - fbLoadedTime < 45 * 60 * 1000) { // Expiration time 45min
            return facebookInterstitial;
        }
        return null;
    }

    /**
     * AdMob readiness comes only from isLoaded(); no expiry applies to it.
     */
    public com.google.android.gms.ads.InterstitialAd getAdmobInterstitial() {
        if (admobInterstitial != null && admobInterstitial.isLoaded()) {
            return admobInterstitial;
        }
        return null;
    }

    /**
     * Listeners are cleared before the references are dropped so an old ad no longer reports into
     * this manager. Only the Facebook ad gets a destroy call.
     */
    public void releaseAds() {
        if (facebookInterstitial != null) {
            facebookInterstitial.setAdListener(null);
            facebookInterstitial.destroy();
            facebookInterstitial = null;
        }
        if (admobInterstitial != null) {
            admobInterstitial.setAdListener(null);
            admobInterstitial = null;
        }
    }


    /**
     * After this the manager reports nothing: the ads are released and both callbacks are dropped.
     */
    public void destroy() {
        releaseAds();
        if (closedListenerRef != null && closedListenerRef.get() != null) {
            closedListenerRef.clear();
            closedListenerRef = null;
        }
        loadCallback = null;
    }

    /**
     * Gives up with onAllFailed when there is no list, every placement has been tried, or more
     * than 5000 ms have passed since startFetchAd. The timeout is checked only here, when an
     * attempt fails. Example: [FB, AdMob]; FB errors at 3 s so AdMob starts; if AdMob errors at 6
     * s, onAllFailed fires even though no placement is left untried anyway.
     */
    private void fetchNextPlacement() {
        // 判断是否超时
        if (placements == null || placementIndex >= placements.size() || System.currentTimeMillis() - fetchStartTime > 5000L) {
            notifyManagerFailed();
            return;
        }

        // The previous attempt's ad is released first, so at most one ad object is held at a time.
        releaseAds();
        AdPlacement placement = placements.get(placementIndex);
        // Vendor 1 builds a Facebook interstitial and vendor 2 an AdMob one; other vendor values
        // create no ad.
        if (placement.getVendor() == 1) {
            // 暂时Facebook广告只少使用 InterstitialAd类型
            Logger.debug(logTag, "load FacebookInterstitialAd start, type:1"
                    + " index:" + placementIndex + " placementId:" + placement.getPlacementId());

            facebookInterstitial = new com.facebook.ads.InterstitialAd(context, placement.getPlacementId());
            FacebookInterstitialListener listener = new FacebookInterstitialListener(placement);
            facebookInterstitial.setAdListener(listener);
            facebookInterstitial.loadAd();
        } else if (placement.getVendor() == 2) {
                Logger.debug(logTag, "load AdMobInterstitialAd start, type:2"
                    + " index:" + placementIndex + " placementId:" + placement.getPlacementId());
                admobInterstitial = new InterstitialAd(context);
                admobInterstitial.setAdUnitId(placement.getPlacementId());
                admobInterstitial.setAdListener(new AdMobInterstitialListener(placement));

                AdRequest request = new AdRequest.Builder()
                        .build();
                admobInterstitial.loadAd(request);
        }

        // Incremented after the load has been started, so when a failure callback comes back into
        // fetchNextPlacement it picks the following placement.
        placementIndex++;
    }

    /**
     * Set through setLoadCallback; destroy clears it, after which results are dropped.
     */
    public interface InterstitialLoadCallback {
        /**
         * 加载广告成功
         * 这个时候对应的InterstitialAdManager就可以使用了
         */
        void onInterstitialLoaded(InterstitialAdManager instance);

        /**
         * 全部尝试失败
         */
        void onAllFailed();
    }

    /**
     * Bound to one placement so the AdHelper events carry that placement's vendor and identity.
     * Leaving the app counts as a click and opening counts as a show.
     */
    private class AdMobInterstitialListener extends AdListener {

        private AdPlacement placement;
        public AdMobInterstitialListener(AdPlacement placement) {
            this.placement = placement;
        }

        @Override
        public void onAdClosed() {
            if (closedListenerRef != null && closedListenerRef.get() != null) {
                closedListenerRef.get().onAdClosed();
            }
        }

        @Override
        public void onAdFailedToLoad(int i) {
            Logger.error(logTag, "AdMob Load Failed, errorCode=>" + i);
            AdHelper.onAdError(placement.getVendor(), placement.getIdentity(), i);
            fetchNextPlacement();
        }

        @Override
        public void onAdLeftApplication() {
            AdHelper.onAdClicked(placement.getVendor(), placement.getIdentity());
        }

        @Override
        public void onAdOpened() {
            AdHelper.onAdShown(placement.getVendor(), placement.getIdentity());
        }

        @Override
        public void onAdLoaded() {
            Logger.debug(logTag, "AdMob Loaded");
            notifyManagerLoaded();
            AdHelper.onAdLoaded(placement.getVendor(), placement.getIdentity());
        }

    }

    /**
     * Display counts as a show, dismissal goes to the close listener, and onError moves on to the
     * next placement.
     */
    private class FacebookInterstitialListener implements InterstitialAdListener {
        private AdPlacement placement;

        public FacebookInterstitialListener(AdPlacement placement) {
            this.placement = placement;
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            AdHelper.onAdShown(placement.getVendor(), placement.getIdentity());
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            if (closedListenerRef != null && closedListenerRef.get() != null) {
                closedListenerRef.get().onAdClosed();
            }
        }

        @Override
        public void onError(Ad ad, AdError error) {
            Logger.error(logTag, "FbAd Load Failed, errorCode=>" + error.getErrorCode());
            AdHelper.onAdError(placement.getVendor(), placement.getIdentity(), error.getErrorCode());
            fetchNextPlacement();
        }

        @Override
        public void onAdLoaded(Ad ad) {
            fbLoadedTime = System.currentTimeMillis();
            if (ad != null && ad instanceof NativeAd) {
                NativeAd nativeAd = (NativeAd) ad;
                AdJsonConverter.setAdTag(context, AdJsonConverter.toJson(nativeAd));
            }
            Logger.debug(logTag, "FbAd Loaded");
            notifyManagerLoaded();
            AdHelper.onAdLoaded(placement.getVendor(), placement.getIdentity());
        }

        @Override
        public void onAdClicked(Ad ad) {
            AdHelper.onAdClicked(placement.getVendor(), placement.getIdentity());
        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    }

    /**
     * Does nothing when no callback is set or after destroy; the same holds for
     * notifyManagerFailed.
     */
    private void notifyManagerLoaded() {
        if (loadCallback != null) {
            loadCallback.onInterstitialLoaded(this);
        }
    }

    private void notifyManagerFailed() {
        if (loadCallback != null) {
            loadCallback.onAllFailed();
        }
    }

}
