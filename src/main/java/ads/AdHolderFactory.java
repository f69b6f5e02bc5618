/*
 * Creates RecyclerView view holders for a list that mixes load-more rows, ad cards and video,
 * category and collection rows. The first getInstance call builds the single shared instance,
 * records the application context and the device's compact-mode flag, and creates one shared
 * AdConfig. createViewHolder picks a helper by item type, creates it on first use with that
 * config, and passes it the compact flag. The nested BaseAdHolder gives every holder empty bind
 * methods that subclasses override.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.norbelor.lib.device.DeviceInfo;
import com.evlelor.video.ads.NativeAdManager;
import com.evlelor.video.nativelib.AnyList;
import com.evlelor.video.nativelib.ListItem;

/**
 * Factory Class, Create different view holder for each different ad.
 */
public class AdHolderFactory {
    private static AdHolderFactory instance;
    private static AdConfig config;
    private static Context appContext;
    /**
     * Set only from the Context given to the first getInstance call; later calls with other
     * contexts leave it unchanged.
     */
    private static boolean isCompact = false;

    /**
     * These helpers are static and each is built at most once, so every holder of one kind comes
     * from the same helper and the same config.
     */
    private static VideoListAdapter listHolderFactory;
    private static LoadMoreAdapter loadMoreHolderFactory;
    private static NativeAdCardHelper nativeHolderFactory;

    private AdHolderFactory(Context context) {
        appContext = context.getApplicationContext();
        isCompact = DeviceInfo.isCompactMode(context);
    }

    /**
     * Double-checked lock: only the first call constructs the instance and the config, and later
     * calls return that same instance whatever context they pass.
     */
    public static AdHolderFactory getInstance(Context context) {
        if (instance == null) {
            synchronized (AdHolderFactory.class) {
                if (instance == null) {
                    instance = new AdHolderFactory(context);
                    config = new AdConfig();
                }
            }
        }
        return instance;
    }

    public BaseAdHolder createViewHolder(Context context, ViewGroup parent, int listItemType, int... adType) {
        BaseAdHolder results = null;
        // -1 selects the load-more row; item types not listed fall to default and the method
        // returns null.
        switch (listItemType) {
            case -1:
                if (loadMoreHolderFactory == null) {
                    loadMoreHolderFactory = new LoadMoreAdapter(config);
                }
                results = loadMoreHolderFactory.createViewHolder(context, parent, isCompact);
                break;

            // ad
            case ListItem.TYPE_AD:
                if (nativeHolderFactory == null) {
                    nativeHolderFactory = new NativeAdCardHelper(config);
                }
                results = nativeHolderFactory.createViewHolder(context, parent, isCompact);
                break;
            case ListItem.TYPE_VIDEO:
            case ListItem.TYPE_CATEGORY:
            case ListItem.TYPE_COLLECTION:
                if (listHolderFactory == null) {
                    listHolderFactory = new VideoListAdapter(config);
                }
                results = listHolderFactory.createViewHolder(context, parent, listItemType, isCompact);
                break;
            default:
                break;
        }
        return results;
    }

    public static class BaseAdHolder extends RecyclerView.ViewHolder {
        public BaseAdHolder(View itemView) {
            super(itemView);
        }

        public void bindList(Activity activity, AnyList list, int position, String itemCardColor, String background, long from) {

        }

        public void bindAd(Context activity, NativeAdManager adManager, String bgColor) {

        }

        public void setCardColors(Context context, String bgColor) {

        }
    }

    public static class AdConfig {

    }
}
