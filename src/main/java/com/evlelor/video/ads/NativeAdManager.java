/*
 * Holds one native ad for a single slot, trying Facebook and AdMob placements one after another
 * until one loads. fetchAd removes the head of the placement list and starts that vendor's loader.
 * The listeners either set adReady and notify the weakly held NativeAdListener, or call
 * loadNextPlacement to try the next entry; an empty list ends in
 * NativeAdFailureListener.onAdLoadFailed. The getters hand out the loaded ad and mark it shown,
 * and a Facebook ad older than 45 minutes is dropped and its placement put back at the front for a
 * fresh load. releaseAds runs before every new load and in destroy.
 */
package com.evlelor.video.ads;

import android.app.Fragment;
import android.content.Context;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.norbelor.nativelib.AdPlacement;
import com.evlelor.video.nativelib.AdHelper;
import com.evlelor.video.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 有些广告投放平台的拉取可能很失败
 * 所以我们内置多多个广告投放平台的广告位
 * 我们将他们拉取结果汇总到这个manager中
 */
public class NativeAdManager {

    private static final String logTag = NativeAdManager.class.getSimpleName();

    /**
     * Weak so the manager does not keep a listener, often a Fragment, alive; callbacks are skipped
     * once it has been collected.
     */
    private WeakReference<NativeAdListener> listenerRef;
    private WeakReference<NativeAdFailureListener> errorListenerRef;
    private NativeExpressAdView expressAdView;
    private NativeAd facebookAd;
    private com.google.android.gms.ads.formats.NativeAd admobAdvancedAd;
    /**
     * Set the first time a getter hands out the ad; once true, later getter calls send no further
     * show event.
     */
    private boolean shown;
    /**
     * Taken from the first placement at construction and used only in log messages.
     */
    private byte identity;
    /**
     * True while an AdMob advanced load is in flight, so AdMobNativeListener.onAdLoaded leaves
     * that path to the format listeners in loadAdMobAdvanced.
     */
    private boolean advancedLoading;
    private Context context;
    /**
     * The caller's list itself, consumed as it goes: each attempt removes the head entry, so the
     * list shrinks as placements are tried.
     */
    private ArrayList<AdPlacement> placements;
    /**
     * Cleared by releaseAds before each load and set by whichever load callback succeeds.
     */
    private boolean adReady = false;
    /**
     * Set only when the list runs out; reset at the start of each attempt.
     */
    private boolean loadFailed = false;
    private int adWidth, adHeight, paddingLeft, paddingRight, paddingTop, paddingBottom;
    /**
     * Placement whose ad is loading or loaded. The listeners read vendor and identity from it, and
     * requeueAndLoad puts it back at the head of the list.
     */
    private AdPlacement placement;
    /**
     * Passed to NativeAdOptions for AdMob advanced loads; nothing here changes it.
     */
    private int adChoicesPlacement = NativeAdOptions.ADCHOICES_TOP_RIGHT;
    /**
     * Echoed in every listener callback so a caller running several managers can tell them apart;
     * stays -1 with the shorter constructor.
     */
    private int requestTag = -1;
    /**
     * Time of the last Facebook load, used by the 45-minute expiry checks.
     */
    private long loadedTime;

    /**
     * Keeps the application context so the loaders never hold an Activity. identity stays 0 when
     * the list is null or empty.
     */
    public NativeAdManager(Context context, ArrayList<AdPlacement> placements,
                           int adWidth, int adHeight, int paddingLeft, int paddingRight, int paddingTop, int paddingBottom) {
        this.context = context.getApplicationContext();
        this.placements = placements;
        if (this.placements != null && !this.placements.isEmpty()) {
            identity = this.placements.get(0).getIdentity();
        }
        this.adWidth = adWidth;
        this.adHeight = adHeight;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
        this.paddingTop = paddingTop;
        this.paddingBottom = paddingBottom;
    }

    public NativeAdManager(Context context, ArrayList<AdPlacement> placements,
                           int adWidth, int adHeight, int paddingLeft, int paddingRight, int paddingTop, int paddingBottom, int requestTag) {
        this(context, placements, adWidth, adHeight, paddingLeft, paddingRight, paddingTop, paddingBottom);
        this.requestTag = requestTag;
    }

    public void setListener(NativeAdListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    public void setErrorListener(NativeAdFailureListener errorListener) {
        errorListenerRef = new WeakReference<>(errorListener);
    }

    /**
     * Detaches the view from its old parent before returning it, because a view that still has a
     * parent cannot be added to another container. The first hand-out also reports a show to
     * AdHelper.
     */
    public NativeExpressAdView getExpressAdView() {
        NativeExpressAdView ad = null;
        if (expressAdView != null && adReady) {
            ViewGroup parent = (ViewGroup) expressAdView.getParent();
            if (parent != null) { // still has parent
                parent.removeView(expressAdView);
            }
            ad = expressAdView;
            if (!shown) {
                shown = true;
                Logger.debug(logTag, "AD_MOB showed, mAdIdentity:" + identity + " PlacementID:" + placement.getPlacementId());
                AdHelper.onAdShown(placement.getVendor(), placement.getIdentity());

            }
        }
        return ad;
    }

    /**
     * Returns the AdMob advanced ad only when adReady is set and reports the first hand-out to
     * AdHelper; no expiry applies to it.
     */
    public com.google.android.gms.ads.formats.NativeAd getAdvancedAd() {
        com.google.android.gms.ads.formats.NativeAd ad = null;
        if (admobAdvancedAd != null && adReady) {
            ad = admobAdvancedAd;
            if (!shown) {
                shown = true;
                Logger.debug(logTag, "AD_MOB_ADVANCED showed, mAdIdentity:" + identity + " PlacementID:" + placement.getPlacementId());
                AdHelper.onAdShown(placement.getVendor(), placement.getIdentity());
            }
        }
        return ad;
    }

    /**
     * Returns the ad only when isAdLoaded() is true and the ad is younger than 45 minutes. An older ad is
     * dropped and the same placement reloads, so this call returns null.
     */
    public NativeAd getFacebookAd() {
        NativeAd ad = null;
        if (facebookAd != null && facebookAd.isAdLoaded()) {
            long startGetTime = System.currentTimeMillis();
            if (startGetTime - loadedTime > 45 * 60 * 1000) {
                requeueAndLoad();
            } else {
                ad = facebookAd;
                // Unlike the AdMob getters, this sends no AdHelper show event; Facebook shows are
                // reported from onLoggingImpression.
                if (!shown) {
                    shown = true;
                }
            }
        }
        return ad;
    }

    /**
     * Each call removes at least one placement, so calling it again moves on to the next entry
     * instead of retrying the current one.
     */
    public void fetchAd() {
        // if the queue is not empty, we will take the placements
        // one by one
        loadNextPlacement();
    }

    /**
     * Has a side effect: a Facebook ad older than 45 minutes is dropped and its placement
     * reloaded, so this returns false while the reload runs. Example: loaded at t, asked at t+46
     * min, requeueAndLoad runs and adReady is false. AdMob ads are never expired here.
     */
    public boolean isAdReady() {
        if (facebookAd != null && adReady && (System.currentTimeMillis() - loadedTime > 45 * 60 * 1000)) {
            requeueAndLoad();
        }
        return adReady;
    }

    public boolean isLoadFailed() {
        return loadFailed;
    }

    /**
     * Vendor 2 with type 1 loads an AdMob advanced ad and vendor 1 a Facebook native ad. Vendor 2
     * with any other type, and any unknown vendor, is skipped by recursing at once, one stack
     * frame per skipped entry. Example: [AdMob type 3, FB] removes and skips the type 3 entry,
     * then starts the FB load.
     */
    private void loadNextPlacement() {
        if (placements == null || placements.size() == 0) {
            Logger.debug(logTag, "loadAd failed! Identity:" + identity);
            loadFailed = true;
            if (errorListenerRef != null && errorListenerRef.get() != null) {
                errorListenerRef.get().onAdLoadFailed(requestTag);
            }
        } else {
            // The previous ad is released before the next request, so adReady reads false until
            // the new load reports back.
            releaseAds();
            loadFailed = false;
            placement = placements.remove(0);
            advancedLoading = false;
            if (placement.getVendor() == 2) {
                //admob native ad
                if (placement.getType() == 1) {
                    Logger.debug(logTag, "start fetch AdMobAdvanced.... Identity:" + placement.getIdentity() + " PlacementId:"
                            + placement.getPlacementId() + " videoOnly: " + placement.getVideoOnly());
                    advancedLoading = true;
                    loadAdMobAdvanced(placement.getPlacementId(), placement.getVideoOnly());
                } else if (placement.getType() == 3) { //not support native ad express now
                    Logger.warn(logTag, "not support native Ad Express anymore ...");
                    loadNextPlacement();
                } else {
                    loadNextPlacement();
                }
            } else if (placement.getVendor() == 1) {
                // facebook ad
                Logger.debug(logTag, "start fetch FbAd.... Identity:" + placement.getIdentity()
                        + " PlacementId:" + placement.getPlacementId());
                loadFacebookAd(placement.getPlacementId());
            } else {
                Logger.debug(logTag, "Unknown Vendor:" + placement.getVendor());
                loadNextPlacement();
            }
        }
    }

    /**
     * Puts the current placement back at the head so the same placement is loaded again rather
     * than the next one. Callers reach this only with a loaded Facebook ad, so placement is set.
     */
    private void requeueAndLoad() {
        adReady = false;
        // requeue
        placements.add(0, placement);

        loadNextPlacement();
    }

    /**
     * Always accepts app-install ads and accepts content ads only when videoOnly is false. Each
     * format listener stores the ad, sets adReady and notifies the listener and AdHelper, while
     * load failures arrive through AdMobNativeListener.
     */
    private void loadAdMobAdvanced(String unitId, boolean videoOnly) {
        Logger.debug(logTag, "UnitId:" + unitId);
        AdRequest adRequest = new AdRequest.Builder().build();
        AdLoader.Builder builder = new AdLoader.Builder(context, unitId)
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                        admobAdvancedAd = nativeAppInstallAd;
                        Logger.debug(logTag, "NativeAppInstallAd got! ad => " + admobAdvancedAd + " hasVideo =>" +
                            nativeAppInstallAd.getVideoController().hasVideoContent());
                        adReady = true;

                        if (listenerRef != null) {
                            NativeAdListener listener = listenerRef.get();
                            if (listener != null) {
                                Fragment listenerFragment = null;
                                if (listener instanceof Fragment) {
                                    listenerFragment = (Fragment) listener;
                                }
                                // A Fragment listener whose Activity is gone is not called, so the
                                // callback never touches a detached fragment. The ad stays stored
                                // and adReady stays true, so it can still be fetched later.
                                if (listenerFragment != null && listenerFragment.getActivity() == null) {
                                    Logger.debug(logTag, "listener is fragment or fragment's Activity is null");
                                } else {
                                    listener.onNativeAdLoaded(nativeAppInstallAd, requestTag);
                                }
                            } else {
                                Logger.debug(logTag, "load listener is  null");
                            }
                        } else {
                            Logger.debug(logTag, "load listener is  null");
                        }

                        AdHelper.onAdLoaded(placement.getVendor(), placement.getIdentity());
                        advancedLoading = false;
                    }
                });
        if (!videoOnly) {
            builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                    admobAdvancedAd = nativeContentAd;
                    Logger.debug(logTag, "NativeContentAd got! ad => " + admobAdvancedAd + " hasVideo =>" +
                            nativeContentAd.getVideoController().hasVideoContent());
                    adReady = true;

                    if (listenerRef != null) {
                        NativeAdListener listener = listenerRef.get();
                        if (listener != null) {
                            Fragment listenerFragment = null;
                            if (listener instanceof Fragment) {
                                listenerFragment = (Fragment) listener;
                            }
                            if (listenerFragment != null && listenerFragment.getActivity() == null) {
                                Logger.debug(logTag, "listener is fragment or fragment's Activity is null");
                            } else {
                                listener.onNativeAdLoaded(nativeContentAd, requestTag);
                            }
                        } else {
                            Logger.debug(logTag, "load listener is  null");
                        }
                    } else {
                        Logger.debug(logTag, "load listener is  null");
                    }

                    AdHelper.onAdLoaded(placement.getVendor(), placement.getIdentity());
                    advancedLoading = false;
                }
            });
        }
        // Asks for a single portrait image. Errors and clicks come through AdMobNativeListener,
        // whose onAdLoaded does nothing while advancedLoading is true.
        builder.withAdListener(new AdMobNativeListener())
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setRequestMultipleImages(false)
                        .setImageOrientation(NativeAdOptions.ORIENTATION_PORTRAIT)
                        .setAdChoicesPlacement(adChoicesPlacement)
                        .build())
                .build()
                .loadAd(adRequest);
    }

    /**
     * A new NativeAd is made for each attempt; releaseAds has already destroyed the old one.
     */
    private void loadFacebookAd(String placementId) {
        facebookAd = new NativeAd(context, placementId);
        facebookAd.setAdListener(new FacebookNativeListener());
        facebookAd.loadAd();
    }

    private class AdMobNativeListener extends com.google.android.gms.ads.AdListener {
        @Override
        public void onAdFailedToLoad(int i) {
            Logger.error(logTag, "Native " + (advancedLoading ? "AdMobAdvanced " : "AdMob ")
                    + "Load Failed, errorCode=>" + i
                    + " Identity:" + identity);

            AdHelper.onAdError(placement.getVendor(), placement.getIdentity(), i);

            loadNextPlacement();
        }

        @Override
        public void onAdLeftApplication() {
            AdHelper.onAdClicked(placement.getVendor(), placement.getIdentity());
        }

        @Override
        public void onAdLoaded() {
            // Advanced loads are already handled by their format listeners, so this branch runs
            // only when advancedLoading is false.
            if (!advancedLoading) {
                Logger.debug(logTag, "Native AdMob Loaded" + " Identity:" + identity);
                adReady = true;
                if (listenerRef != null) {
                    NativeAdListener listener = listenerRef.get();
                    if (listener != null) {
                        Fragment listenerFragment = null;
                        if (listener instanceof Fragment) {
                            listenerFragment = (Fragment) listener;
                        }
                        if (listenerFragment == null || listenerFragment.getActivity() != null) {
                            listener.onExpressAdLoaded(expressAdView, requestTag);
                        }
                    }
                }
                AdHelper.onAdLoaded(placement.getVendor(), placement.getIdentity());
            }
        }
    }

    /**
     * loadNextPlacement passes the manager's requestTag here, not an error code.
     */
    public interface  NativeAdFailureListener {
        void onAdLoadFailed(int errorCode);
    }

    /**
     * Each successful load calls the one method that matches its vendor and format, passing the
     * manager's requestTag.
     */
    public interface NativeAdListener {
        void onFacebookAdLoaded(NativeAd nativeAd, int requestTag);
        void onExpressAdLoaded(NativeExpressAdView expressAdView, int requestTag);
        void onNativeAdLoaded(com.google.android.gms.ads.formats.NativeAd nativeAd,int requestTag);
    }

    private class FacebookNativeListener implements AdListener {

        @Override
        public void onError(Ad ad, AdError adError) {
            Logger.error(logTag, "Native facebook Load Failed, errorCode=>" + adError.getErrorCode() + " Identity:" + identity);

            AdHelper.onAdError(placement.getVendor(), placement.getIdentity(), adError.getErrorCode());
            loadNextPlacement();
        }


        @Override
        public void onAdLoaded(Ad ad) {
            loadedTime = System.currentTimeMillis();
            adReady = true;
            Logger.debug(logTag, "Native facebook onAdLoaded");

            if (ad != null && ad instanceof NativeAd) {
                NativeAd nativeAd = (NativeAd) ad;
                AdJsonConverter.setAdTag(context, AdJsonConverter.toJson(nativeAd));
            }
            if (listenerRef != null) {
                NativeAdListener listener = listenerRef.get();
                if (listener != null) {
                    Fragment listenerFragment = null;
                    if (listener instanceof Fragment) {
                        listenerFragment = (Fragment) listener;
                    }
                    // Same Fragment rule as the AdMob path: a listener whose Activity is gone is
                    // skipped, but the ad stays ready.
                    if (listenerFragment == null || listenerFragment.getActivity() != null) {
                        listener.onFacebookAdLoaded(facebookAd, requestTag);
                    }
                }
            }
            AdHelper.onAdLoaded(placement.getVendor(), placement.getIdentity());
        }

        @Override
        public void onAdClicked(Ad ad) {
            AdHelper.onAdClicked(placement.getVendor(), placement.getIdentity());
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            Logger.debug(logTag, "AD_FACEBOOK showed, mAdIdentity:" + identity + " PlacementID:" + placement.getPlacementId());
            AdHelper.onAdShown(placement.getVendor(), placement.getIdentity());
        }
    }

    /**
     * Detaches listeners and destroys each held ad. The advanced ad is destroyed through its
     * concrete format class, and other subtypes are only dropped.
     */
    private void releaseAds() {
        adReady = false;

        if (facebookAd != null) {
            facebookAd.setAdListener(null);
            facebookAd.destroy();
            facebookAd = null;
        }
        if (expressAdView != null) {
            ViewGroup parent = (ViewGroup) expressAdView.getParent();
            if (parent != null) {
                parent.removeView(expressAdView);
            }
            expressAdView.setAdListener(null);
            expressAdView.destroy();
            expressAdView = null;
        }
        if (admobAdvancedAd != null) {
            if (admobAdvancedAd instanceof NativeAppInstallAd) {
                ((NativeAppInstallAd)admobAdvancedAd).destroy();
            } else if (admobAdvancedAd instanceof NativeContentAd) {
                ((NativeContentAd)admobAdvancedAd).destroy();
            }
            admobAdvancedAd = null;
        }
    }

    /**
     * Drops both listener references and all held ads; placements still in the list are left in
     * place.
     */
    public void destroy() {
        if (listenerRef != null) {
            listenerRef.clear();
            listenerRef = null;
        }
        if (errorListenerRef != null) {
            errorListenerRef.clear();
            errorListenerRef = null;
        }
        releaseAds();
    }
}
