/*
 * Inflates and binds ad cards for a RecyclerView. createViewHolder inflates ad_item_layout into a
 * DefaultAdHolder, and NativeAdHolder resolves the views for every ad format in that one layout:
 * Google app-install and content native ads, an express ad container, and a Facebook native ad
 * container. bindAd asks the NativeAdManager what it holds and shows exactly one container,
 * collapses the card when there is no manager or loading failed, or shows a placeholder while
 * loading. The static destroy helpers tear ad views down, detaching children and clearing their
 * Context through reflection, and resetMediaViews calls them.
 */
package ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.norbelor.lib.view.ViewFinder;
import com.evlelor.video.R;
import com.evlelor.video.ads.NativeAdManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class NativeAdCardHelper {
    private static final String TAG = NativeAdCardHelper.class.getSimpleName();

    private NativeAdCardHelper() {}

    /**
     * The config is accepted but not stored; it only gives a constructor with the same shape as
     * the other holder helpers.
     */
    public NativeAdCardHelper(AdHolderFactory.AdConfig adConfig) {}

    /**
     * Runs only on API levels up to N_MR1 and only for a non-null view. The order is: detach the
     * media view, destroy the ad view, strip its subtree, clear its Context, then remove it from
     * its parent. Any exception ends the teardown silently at that step.
     */
    public static void destroyAppInstallAdView(NativeAppInstallAdView adView, MediaView mediaView) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1 && adView != null) {
            try {
                adView.setMediaView(null);
                adView.destroy();
                destroyChildViews(adView);
                clearViewContext(adView);
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Unlike the app-install variant, detaching the media view, destroy and parent removal run on
     * every API level. Only the subtree stripping and Context clearing are limited to N_MR1 and
     * below.
     */
    public static void destroyContentAdView(NativeContentAdView adView, MediaView mediaView) {
        if (adView != null) {
            try {
                adView.setMediaView(null);
                adView.destroy();
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                    destroyChildViews(adView);
                    clearViewContext(adView);
                }
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Walks children from last to first, so removing one never shifts the index of a child still
     * to be visited. With children A, B, C it visits C at 2, then B at 1, then A at 0. Nested
     * groups are emptied depth-first before they are removed from their own parent.
     */
    public static void destroyChildViews(ViewGroup root) {
        if (root != null) {
            for (int i = root.getChildCount() - 1; i >= 0; i--) {
                View childView = root.getChildAt(i);
                if (childView instanceof ViewGroup) {
                    destroyChildViews((ViewGroup) childView);
                }
                root.removeView(childView);
                // The Context is cleared after removal, so the detached child no longer holds its
                // Context.
                clearViewContext(childView);
            }
        }
    }

    // Drops the view's reference to its Context via reflection so the Context can be collected.
    public static void clearViewContext(View view) {
        try {
            // The field is looked up on View itself, so this works for any subclass. If the lookup
            // or write fails, the error is logged and the view keeps its Context.
            Field field = View.class.getDeclaredField("mContext");
            field.setAccessible(true);
            field.set(view, null);
        } catch (Exception e) {
            Log.e("Utils", "destroy mContext Failed, error=> " + e.toString());
        }
    }

    /**
     * The compact flag is ignored, and every call returns a DefaultAdHolder. attachToRoot is false
     * because RecyclerView adds the item view to the parent itself.
     */
    public AdHolderFactory.BaseAdHolder createViewHolder(Context activity, ViewGroup parent, boolean isCompact) {
        return new DefaultAdHolder(
                LayoutInflater.from(activity).inflate(R.layout.ad_item_layout, parent, false));
    }

    /**
     * One holder carries every ad format's views at once; bindAd decides which single container is
     * visible for the current ad.
     */
    public static class NativeAdHolder extends AdHolderFactory.BaseAdHolder {
        public ViewGroup adMobContainer;

        public NativeAppInstallAdView appInstallAdView;

        public NativeContentAdView contentAdView;

        public ViewGroup facebookAdContainer;

        public TextView headlineView;

        public ImageView imageView;

        public TextView bodyView;

        public TextView ctaView;
        public ViewGroup adChoicesContainer;

        public TextView appInstallCtaView;

        public TextView contentCtaView;
        public ImageView defaultIconView;

        /**
         * All views are resolved once here. The Facebook lookups are scoped to facebookAdContainer
         * and the AdMob lookups to each native ad view, so ids shared across containers, such as
         * ad_img, body and cta, resolve to different views in each.
         */
        public NativeAdHolder(View itemView) {
            super(itemView);
            adMobContainer = ViewFinder.find(itemView, R.id.ad_mob_view);
            appInstallAdView = ViewFinder.find(itemView, R.id.native_app_install_ad_view);
            contentAdView = ViewFinder.find(itemView, R.id.native_content_ad_view);
            facebookAdContainer = ViewFinder.find(itemView, R.id.fb_native_ad);

            // Set the Facebook ad view components.
            headlineView = ViewFinder.find(facebookAdContainer, R.id.headline);
            bodyView = ViewFinder.find(facebookAdContainer, R.id.body);
            imageView = ViewFinder.find(facebookAdContainer, R.id.ad_img);
            ctaView = ViewFinder.find(facebookAdContainer, R.id.cta);
            adChoicesContainer = ViewFinder.find(facebookAdContainer, R.id.choice_view_container);

            // Set the AdMob ad view components.
            appInstallAdView.setImageView(ViewFinder.find(appInstallAdView, R.id.ad_img));
            appInstallAdView.setIconView(ViewFinder.find(appInstallAdView, R.id.app_icon));
            appInstallAdView.setHeadlineView(ViewFinder.find(appInstallAdView, R.id.app_name));
            appInstallAdView.setBodyView(ViewFinder.find(appInstallAdView, R.id.body));
            // The clickable call-to-action is the ad view's first child rather than the cta
            // TextView, so the text is written separately through appInstallCtaView.
            appInstallAdView.setCallToActionView(appInstallAdView.getChildAt(0));
            appInstallAdView.setStarRatingView(ViewFinder.find(appInstallAdView, R.id.app_install_stars));
            appInstallCtaView = ViewFinder.find(appInstallAdView, R.id.cta);

            contentAdView.setImageView(ViewFinder.find(contentAdView, R.id.ad_img));
            contentAdView.setHeadlineView(ViewFinder.find(contentAdView, R.id.headline));
            contentAdView.setBodyView(ViewFinder.find(contentAdView, R.id.body));
            contentAdView.setAdvertiserView(ViewFinder.find(contentAdView, R.id.advertiser));
            // As with the app-install view, the first child is the click target and contentCtaView
            // only carries the text.
            contentAdView.setCallToActionView(contentAdView.getChildAt(0));
            contentCtaView = ViewFinder.find(contentAdView, R.id.cta);
            defaultIconView = ViewFinder.find(itemView, R.id.ad_def_icon_image_view);
        }

        @Override
        public void setCardColors(Context context, String bgColor) {
            // A null or empty color leaves every color unchanged. Otherwise parseColor needs a
            // form such as "#202020" and throws IllegalArgumentException on text it cannot parse.
            // The cast below requires the item view to be a CardView.
            if (!TextUtils.isEmpty(bgColor)) {
                ((TextView) ViewFinder.find(this.appInstallAdView, R.id.app_name))
                        .setTextColor(context.getResources().getColor(R.color.white));
                ((TextView) ViewFinder.find(this.appInstallAdView, R.id.cta))
                        .setTextColor(context.getResources().getColor(R.color.white_lighter));
                ((TextView) ViewFinder.find(this.contentAdView, R.id.headline))
                        .setTextColor(context.getResources().getColor(R.color.white));
                ((TextView) ViewFinder.find(this.contentAdView, R.id.advertiser))
                        .setTextColor(context.getResources().getColor(R.color.white));
                ((TextView) ViewFinder.find(this.contentAdView, R.id.cta))
                        .setTextColor(context.getResources().getColor(R.color.white_lighter));
                headlineView.setTextColor(context.getResources().getColor(R.color.white));
                ctaView.setTextColor(context.getResources().getColor(R.color.white_lighter));
                ((CardView) this.itemView).setCardBackgroundColor(Color.parseColor(bgColor));
            }
        }

        /**
         * Has three outcomes. A ready ad is shown in one container, a missing manager or failed
         * load collapses the card, and anything else shows a placeholder. The default icon is
         * hidden first so only the placeholder branch shows it again.
         */
        @Override
        public void bindAd(final Context context, NativeAdManager adManager, String bgColor) {
            defaultIconView.setVisibility(View.GONE);
            // These params come from inflating against the parent. Each branch only changes their
            // fields, and they are applied again at the end.
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            if (adManager != null && adManager.isAdReady()) {
                itemView.setVisibility(View.VISIBLE);
                layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.list_card_height);
                layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.list_card_width);
                // Checked in order: an advanced native ad, then an express view, then a Facebook
                // ad. The first one present is the one shown.
                NativeAd nativeAd = adManager.getAdvancedAd();
                if (nativeAd != null) {
                    adMobContainer.setVisibility(View.GONE);
                    facebookAdContainer.setVisibility(View.GONE);
                    if (nativeAd instanceof NativeAppInstallAd) {
                        contentAdView.setVisibility(View.GONE);

                        // For a video ad the media view is attached and the still image hidden.
                        // Otherwise the media view is detached and the first image is shown; if
                        // there are no images, the image view keeps its previous drawable.
                        if (((NativeAppInstallAd) nativeAd).getVideoController().hasVideoContent()) {
                            appInstallAdView.setMediaView(ViewFinder.find(appInstallAdView, R.id.ad_media_view));
                            appInstallAdView.getMediaView().setVisibility(View.VISIBLE);
                            appInstallAdView.getImageView().setVisibility(View.GONE);
                        } else {
                            ViewFinder.find(appInstallAdView, R.id.ad_media_view).setVisibility(View.GONE);
                            appInstallAdView.setMediaView(null);
                            appInstallAdView.getImageView().setVisibility(View.VISIBLE);
                            List<NativeAd.Image> images = ((NativeAppInstallAd) nativeAd).getImages();
                            if (images != null && images.size() > 0) {
                                ((ImageView) appInstallAdView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                            }
                        }

                        ((ImageView) appInstallAdView.getIconView()).setImageDrawable(
                                ((NativeAppInstallAd) nativeAd).getIcon().getDrawable());

                        ((TextView) appInstallAdView.getHeadlineView()).setText(
                                ((NativeAppInstallAd) nativeAd).getHeadline());

                        appInstallCtaView.setText(((NativeAppInstallAd) nativeAd).getCallToAction());

                        ((TextView) appInstallAdView.getBodyView()).setText(
                                ((NativeAppInstallAd) nativeAd).getBody());

                        // An ad without a rating hides the stars.
                        Double starRating = ((NativeAppInstallAd) nativeAd).getStarRating();
                        // INVISIBLE rather than GONE keeps the stars' space, so the card layout
                        // does not shift between rated and unrated ads.
                        appInstallAdView.getStarRatingView().setVisibility(starRating == null ? View.INVISIBLE : View.VISIBLE);
                        if (starRating != null) {
                            ((RatingBar) appInstallAdView.getStarRatingView()).setRating(starRating.floatValue());
                        }

                        // The ad is attached only after every asset view is filled, so the ad view
                        // tracks the views that now show its content.
                        appInstallAdView.setNativeAd(nativeAd);
                        appInstallAdView.setVisibility(View.VISIBLE);
                    } else if (nativeAd instanceof NativeContentAd) {
                        appInstallAdView.setVisibility(View.GONE);
                        // Same video-or-image choice as for app-install ads, applied to the
                        // content ad view.
                        if (((NativeContentAd) nativeAd).getVideoController().hasVideoContent()) {
                            contentAdView.setMediaView(ViewFinder.find(contentAdView, R.id.ad_media_view));
                            contentAdView.getMediaView().setVisibility(View.VISIBLE);
                            contentAdView.getImageView().setVisibility(View.GONE);
                        } else {
                            contentAdView.setMediaView(null);
                            ViewFinder.find(contentAdView, R.id.ad_media_view).setVisibility(View.GONE);
                            contentAdView.getImageView().setVisibility(View.VISIBLE);
                            List<NativeAd.Image> images = ((NativeContentAd) nativeAd).getImages();
                            if (images != null && images.size() > 0) {
                                ((ImageView) contentAdView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                            }
                        }
                        ((TextView) contentAdView.getHeadlineView()).setText(((NativeContentAd) nativeAd).getHeadline());

                        ((TextView) contentAdView.getBodyView()).setText(((NativeContentAd) nativeAd).getBody());

                        ((TextView) contentAdView.getAdvertiserView()).setText(((NativeContentAd) nativeAd).getAdvertiser());

                        contentCtaView.setText(((NativeContentAd) nativeAd).getCallToAction());
                        contentAdView.setNativeAd(nativeAd);
                        contentAdView.setVisibility(View.VISIBLE);
                    }
                } else if (adManager.getExpressAdView() != null) {
                    facebookAdContainer.setVisibility(View.GONE);
                    appInstallAdView.setVisibility(View.GONE);
                    contentAdView.setVisibility(View.GONE);
                    adMobContainer.removeAllViews();
                    adMobContainer.addView(adManager.getExpressAdView());
                    adMobContainer.setVisibility(View.VISIBLE);
                } else if (adManager.getFacebookAd() != null) {
                    adMobContainer.setVisibility(View.GONE);
                    facebookAdContainer.setVisibility(View.VISIBLE);
                    appInstallAdView.setVisibility(View.GONE);
                    contentAdView.setVisibility(View.GONE);
                    com.facebook.ads.NativeAd fbAd = adManager.getFacebookAd();
                    try {
                        // A failure here is only logged; the rest of the Facebook card still binds
                        // without the AdChoices badge.
                        AdChoicesView adChoicesView = new AdChoicesView(context, fbAd, true);
                        adChoicesContainer.removeAllViews();
                        adChoicesContainer.addView(adChoicesView);
                    } catch (Exception e) {
                        Log.e(TAG, "failed to add AdChoicesView. error=>" + e.toString());
                    }

                    // The cover image is fetched and shown in the Facebook container's image view.
                    com.facebook.ads.NativeAd.downloadAndDisplayImage(fbAd.getAdCoverImage(), imageView);
                    ((View) headlineView.getParent()).setVisibility(View.VISIBLE);
                    headlineView.setText(fbAd.getAdTitle());
                    this.bodyView.setText(fbAd.getAdBody());
                    ctaView.setText(fbAd.getAdCallToAction());

                    // Register the whole card and the call-to-action as clickable views
                    ArrayList<View> clickViewList = new ArrayList<>();
                    clickViewList.add(itemView);
                    clickViewList.add(ctaView);
                    // Both the whole card and the call-to-action text respond to clicks for this
                    // ad.
                    fbAd.registerViewForInteraction(itemView, clickViewList);
                }
            } else if ((adManager != null && adManager.isLoadFailed()) || adManager == null) {
                layoutParams.height = 0;
                layoutParams.width = 0;
                itemView.setVisibility(View.GONE);
            } else {
                // The manager exists but is neither ready nor failed, so a full-size placeholder
                // with the default icon and loading background is shown. The headline row is made
                // INVISIBLE so it keeps its space.
                itemView.setVisibility(View.VISIBLE);
                layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.list_card_height);
                layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.list_card_width);
                defaultIconView.setVisibility(View.VISIBLE);
                adMobContainer.setVisibility(View.GONE);
                facebookAdContainer.setVisibility(View.GONE);
                appInstallAdView.setVisibility(View.GONE);
                contentAdView.setVisibility(View.GONE);

                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.def_load_icon_bg));
                ((View) headlineView.getParent()).setVisibility(View.INVISIBLE);
            }
            // The changed fields take effect only once the params are set on the view again.
            itemView.setLayoutParams(layoutParams);
        }

        /**
         * Always detaches both media views. With destroy true, it also runs the static teardown,
         * which destroys the ad views and removes them from their parents.
         */
        public void resetMediaViews(boolean destroy) {
            if (appInstallAdView != null) {
                appInstallAdView.setMediaView(null);
                if (destroy) {
                    destroyAppInstallAdView(appInstallAdView, ViewFinder.find(appInstallAdView, R.id.ad_media_view));
                }
            }
            if (contentAdView != null) {
                contentAdView.setMediaView(null);
                if (destroy) {
                    destroyContentAdView(contentAdView, ViewFinder.find(contentAdView, R.id.ad_media_view));
                }
            }
        }
    }

    /**
     * A non-static inner class, so each holder keeps a reference to the NativeAdCardHelper that
     * created it. Its bindAd passes straight to NativeAdHolder.
     */
    public class DefaultAdHolder extends NativeAdHolder {
        public DefaultAdHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindAd(Context activity, NativeAdManager adManager, String bgColor) {
            super.bindAd(activity, adManager, bgColor);
        }
    }
}
