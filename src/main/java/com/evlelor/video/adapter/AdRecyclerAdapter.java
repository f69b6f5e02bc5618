/*
 * Base RecyclerView adapter that creates one NativeAdManager per ad-typed position on first bind,
 * caches it, and binds it into view holders made by AdHolderFactory. Subclasses supply the
 * placements for each position and may override the card background colour. When an ad loads or
 * fails, the manager calls back into the listener methods here, which call notifyItemChanged so
 * the row rebinds with the new state. Each holder's itemView tag records the position it last
 * showed, which lets bindItem destroy a loaded video install ad left at another position. release
 * destroys every cached manager and resets media views on holders that were bound.
 */
package com.evlelor.video.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ads.AdHolderFactory;
import ads.AdHolderFactory.BaseAdHolder;
import ads.NativeAdCardHelper.NativeAdHolder;

import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.norbelor.lib.device.DeviceInfo;
import com.norbelor.lib.util.DimensionUtils;
import com.norbelor.nativelib.AdPlacement;
import com.evlelor.video.ads.NativeAdManager;
import com.evlelor.video.nativelib.ListItem;
import com.evlelor.video.util.Logger;

import java.util.ArrayList;

public abstract class AdRecyclerAdapter extends RecyclerView.Adapter implements NativeAdManager.NativeAdFailureListener, NativeAdManager.NativeAdListener {
    private static final String TAG = AdRecyclerAdapter.class.getSimpleName();
    protected Activity activity;
    protected boolean isTablet;
    /**
     * Keys are adapter positions. An entry exists from the first bind of an ad row until release,
     * or until its video ad is destroyed during a rebind.
     */
    protected SparseArray<NativeAdManager> adsByPosition;
    /**
     * Every holder that has bound an ad row, kept so release can reset its media views; being a
     * set, a holder that binds again is stored once.
     */
    protected android.support.v4.util.ArraySet<NativeAdHolder> boundHolders;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createAdHolder, which returns a BaseAdHolder.
        bindItem((BaseAdHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAdHolder(parent, viewType);
    }

    /**
     * Private no-argument constructor, so subclasses must pass an Activity and get the fields
     * below initialised.
     */
    private AdRecyclerAdapter() {
    }

    public AdRecyclerAdapter(Activity activity) {
        super();
        this.activity = activity;
        // Computed once here; LoadMoreAdapter reads it to decide whether to set a span lookup.
        isTablet = DeviceInfo.isTablet(activity);
        adsByPosition = new SparseArray<>();
        boundHolders = new android.support.v4.util.ArraySet<>();
    }

    /**
     * Card colours come from getBackgroundColor when the holder is created, and again in bindAd.
     */
    public BaseAdHolder createAdHolder(ViewGroup parent, int viewType) {
        BaseAdHolder baseAdHolder = AdHolderFactory.getInstance(activity).createViewHolder(activity, parent, viewType);
        baseAdHolder.setCardColors(activity, getBackgroundColor());
        return baseAdHolder;
    }

    /**
     * Ads fill their container in both directions, with 5dp of padding on each side converted to
     * pixels for the device density.
     */
    private int getAdWidth() {
        return FrameLayout.LayoutParams.MATCH_PARENT;
    }

    private int getAdHeight() {
        return FrameLayout.LayoutParams.MATCH_PARENT;
    }

    private int getAdPaddingHorizontal() {
        return DimensionUtils.dpToPx(activity, 5);
    }

    private int getAdPaddingVertical() {
        return DimensionUtils.dpToPx(activity, 5);
    }

    /**
     * Only TYPE_AD rows are handled here; other types fall through the switch and are left to
     * subclasses that call super.
     */
    public void bindItem(BaseAdHolder holder, int position) {
        int viewType = holder.getItemViewType();
        Logger.debug(TAG, "onBindViewHolder position:" + position + " type:" + viewType);
        switch (viewType) {
            case ListItem.TYPE_AD:
                NativeAdManager adManager = adsByPosition.get(position);
                // First bind of this position. A manager is only created and cached when the
                // subclass returns placements; with null placements nothing is cached and bindAd
                // receives null.
                if (adManager == null) {
                    Logger.debug(TAG, "ad in map is null position:" + position);
                    ArrayList<AdPlacement> adPlacements = getAdPlacements(position);
                    if (adPlacements != null) {
                        // Padding is passed as horizontal twice, then vertical twice, all 5dp. The
                        // position is passed so the load callbacks can name the row to refresh.
                        adManager = new NativeAdManager(activity, adPlacements, getAdWidth(),
                                getAdHeight(),
                                getAdPaddingHorizontal(),
                                getAdPaddingHorizontal(),
                                getAdPaddingVertical(),
                                getAdPaddingVertical(),
                                position);
                        adManager.setListener(this);
                        adManager.setErrorListener(this);
                        adManager.fetchAd();
                        // Cached once fetchAd has started, so a rebind while the fetch is pending
                        // reuses this manager instead of fetching again.
                        adsByPosition.put(position, adManager);
                    }
                } else {
                    Logger.debug(TAG, "ad in map is not null position:" + position);
                    // The tag holds the position this holder last showed, or -1 if it has never
                    // bound an ad; e.g. a holder recycled from row 4 to row 10 gives oldPosition
                    // 4.
                    int oldPosition = (holder.itemView.getTag() == null ? -1 : (int) holder.itemView.getTag());
                    NativeAdManager currentAd = adsByPosition.get(oldPosition);
                    Logger.debug(TAG, "old Ad position: " + oldPosition + " oldAd: " + currentAd + " currentPosition:" + position + " oldAd.isloaded?" + (currentAd != null && currentAd.isAdReady()));
                    // Only a ready ad at a different position is checked. Only an app-install ad
                    // with video content is destroyed and removed from the cache, so it is fetched
                    // afresh when its old position next binds; other ready ads stay cached.
                    if (oldPosition != position && currentAd != null && currentAd.isAdReady()) {
                        Logger.debug(TAG, "oldAd.isLoaded()");
                        NativeAd nativeAd = currentAd.getAdvancedAd();
                        if (nativeAd != null && nativeAd instanceof NativeAppInstallAd && ((NativeAppInstallAd) nativeAd).getVideoController().hasVideoContent()) {
                            Logger.warn(TAG, "destroy old Ad position: " + oldPosition);
                            if (holder instanceof NativeAdHolder) {
                                ((NativeAdHolder) holder).resetMediaViews(false);
                            }
                            currentAd.destroy();
                            adsByPosition.remove(oldPosition);
                        }
                    }
                }
                // Written after the recycle check, so the next bind of this holder sees the
                // current position as the old one.
                holder.itemView.setTag(position);
                boundHolders.add((NativeAdHolder) holder);
                holder.bindAd(activity, adManager, getBackgroundColor());
                break;
        }
    }

    protected String getBackgroundColor() {
        return null;
    }

    /**
     * All four load and failure callbacks just rebind the row at the position the manager was
     * created for.
     */
    @Override
    public void onExpressAdLoaded(NativeExpressAdView adView, int position) {
        notifyItemChanged(position);
    }

    @Override
    public void onNativeAdLoaded(NativeAd nativeAd, int position) {
        notifyItemChanged(position);
    }

    @Override
    public void onFacebookAdLoaded(com.facebook.ads.NativeAd nativeAd, int position) {
        notifyItemChanged(position);
    }

    @Override
    public void onAdLoadFailed(int position) {
        notifyItemChanged(position);
    }

    /**
     * Destroys every cached manager, then resets media views on bound holders with true. Both
     * collections are set to null, and the null checks make a second call do nothing.
     */
    public void release() {
        if (adsByPosition != null) {
            int adCount = adsByPosition.size();
            for (int i = 0; i < adCount; i++) {
                NativeAdManager adItem = adsByPosition.valueAt(i);
                if (adItem != null) {
                    adItem.destroy();
                }
            }
            adsByPosition.clear();
            adsByPosition = null;
        }
        if (boundHolders != null) {
            int boundHoldersCount = boundHolders.size();
            for (int i = 0; i < boundHoldersCount; i++) {
                NativeAdHolder nativeAdHolder = boundHolders.valueAt(i);
                if (nativeAdHolder != null) {
                    nativeAdHolder.resetMediaViews(true);
                }
            }
            boundHolders.clear();
            boundHolders = null;
        }
    }

    /**
     * Returns the placements for an ad row, or null to leave that row without an ad.
     */
    abstract ArrayList<AdPlacement> getAdPlacements(int position);

}
