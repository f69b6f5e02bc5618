// Stand-in for the Facebook Audience Network SDK (not served here): loads answer on the main looper; an empty placement id fails with error code 1001, any other loads an ad whose texts come from the id.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * A native ad: its texts and images, and the views that take its clicks.
 */
public class NativeAd implements Ad {
    private final String placementId;
    private AdListener listener;
    private boolean loaded;
    private boolean impressionLogged;

    /**
     * An image: its URL and size.
     */
    public static class Image {
        private final String url;
        private final int width;
        private final int height;

        Image(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public static void downloadAndDisplayImage(Image image, ImageView view) {
        if (image != null) {
            Glide.with(view.getContext()).load(image.getUrl()).into(view);
        }
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (placementId == null || placementId.isEmpty()) {
                    listener.onError(NativeAd.this, new AdError(AdError.NO_FILL));
                } else {
                    loaded = true;
                    impressionLogged = false;
                    listener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }

    public String getPlacementId() {
        return placementId;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public Image getAdIcon() {
        // Images point at app assets named after the id, with fixed sizes, whereas the SDK reports
        // the URL and size of the creative it served.
        return loaded ? new Image("file:///android_asset/" + placementId + "_icon.png", 128, 128) : null;
    }

    public Image getAdCoverImage() {
        return loaded ? new Image("file:///android_asset/" + placementId + "_cover.png", 1200, 628) : null;
    }

    public String getAdTitle() {
        return loaded ? "Title " + placementId : null;
    }

    public String getAdSubtitle() {
        return loaded ? "Subtitle " + placementId : null;
    }

    public String getAdBody() {
        return loaded ? "Body " + placementId : null;
    }

    public String getAdCallToAction() {
        return loaded ? "Learn more" : null;
    }

    public String getAdSocialContext() {
        return loaded ? "Social " + placementId : null;
    }

    /**
     * A tap on any of the views counts as a click on the ad; the first registration of a loaded ad
     * logs its impression.
     */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdClicked(NativeAd.this);
                    }
                }
            });
        }
        // The impression is logged at registration without checking that the view is on screen,
        // and view itself is ignored; the SDK logs it once the ad is actually seen.
        if (loaded && !impressionLogged && listener != null) {
            impressionLogged = true;
            listener.onLoggingImpression(this);
        }
    }
}
