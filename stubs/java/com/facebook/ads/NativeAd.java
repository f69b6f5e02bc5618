// Stand-in for the Facebook Audience Network SDK (not served here; its names are the obfuscated ones the app calls): loads answer on the main looper; an empty placement id fails with error code 1001, any other loads an ad whose texts come from the id.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * A native ad: a(listener), b() load, c() destroy, d() placement id, e() loaded, f() icon, g()
 * cover image, h() title, i() subtitle, j() body, k() call to action, l() social context.
 */
public class NativeAd implements com.facebook.ads.a_2 {
    private final String placementId;
    private d_2 listener;
    private boolean loaded;
    private boolean impressionLogged;

    /**
     * An image: a() its URL, b() its width, c() its height.
     */
    public static class a_2 {
        private final String url;
        private final int width;
        private final int height;

        a_2(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }

        public String a() {
            return url;
        }

        public int b() {
            return width;
        }

        public int c() {
            return height;
        }
    }

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public static void downloadAndDisplayImage(a_2 image, ImageView view) {
        if (image != null) {
            Glide.with(view.getContext()).load(image.a()).into(view);
        }
    }

    public void a(d_2 listener) {
        this.listener = listener;
    }

    public void b() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (placementId == null || placementId.isEmpty()) {
                    listener.a(NativeAd.this, new c_2(c_2.NO_FILL));
                } else {
                    loaded = true;
                    impressionLogged = false;
                    listener.a(NativeAd.this);
                }
            }
        });
    }

    public void c() {
        listener = null;
        loaded = false;
    }

    public String d() {
        return placementId;
    }

    public boolean e() {
        return loaded;
    }

    public a_2 f() {
        return loaded ? new a_2("file:///android_asset/" + placementId + "_icon.png", 128, 128) : null;
    }

    public a_2 g() {
        return loaded ? new a_2("file:///android_asset/" + placementId + "_cover.png", 1200, 628) : null;
    }

    public String h() {
        return loaded ? "Title " + placementId : null;
    }

    public String i() {
        return loaded ? "Subtitle " + placementId : null;
    }

    public String j() {
        return loaded ? "Body " + placementId : null;
    }

    public String k() {
        return loaded ? "Learn more" : null;
    }

    public String l() {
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
                        listener.b(NativeAd.this);
                    }
                }
            });
        }
        if (loaded && !impressionLogged && listener != null) {
            impressionLogged = true;
            listener.c(this);
        }
    }
}
