// Stand-in for the Facebook Audience Network SDK (not served here; its names are the obfuscated ones the app calls): loads answer on the main looper; an empty placement id fails with error code 1001, any other loads an ad whose texts come from the id.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * An interstitial ad: a(listener), a() load, b() destroy, c() loaded, show() opens and closes.
 */
public class g implements a_2 {
    private final String placementId;
    private h listener;
    private boolean loaded;

    public g(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void a(h listener) {
        this.listener = listener;
    }

    public void a() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (placementId == null || placementId.isEmpty()) {
                    listener.a(g.this, new c_2(c_2.NO_FILL));
                } else {
                    loaded = true;
                    listener.a(g.this);
                }
            }
        });
    }

    public void b() {
        listener = null;
        loaded = false;
    }

    public boolean c() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        if (listener != null) {
            listener.d(this);
            listener.c(this);
            listener.e(this);
        }
        return true;
    }
}
