/*
 * Static entry points that hand ad events and ad queries to Core, and the user id to the platform
 * analytics service. Each onAd callback calls Core.track with an event name and then key/value
 * pairs for identity and placement; onAdError adds a "code" pair. isEnabled and getPlacements ask
 * Core about a single identity byte, and the IDENTITY_ constants below declare the byte values 1
 * to 6. CppProxy owns a native handle and frees it at most once.
 */
package com.evlelor.video.nativelib;

import android.support.annotation.Keep;

import com.norbelor.nativelib.AdPlacement;
import com.norbelor.nativelib.Platform;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public abstract class AdHelper {

    /**
     * Sets the id on the object returned by Platform.analytics(); Core is not involved here.
     */
    public static void setUserId(String userId) { Platform.analytics().setUserId(userId); }
    /**
     * The answer comes from Core for the given identity byte, so a value outside the IDENTITY_
     * constants is passed through unchecked.
     */
    public static boolean isEnabled(byte identity) { return Core.adEnabled(identity); }

    public static void onAdLoaded(byte identity, byte placement) { Core.track("ad_loaded", "identity", identity, "placement", placement); }
    public static void onAdShown(byte identity, byte placement) { Core.track("ad_shown", "identity", identity, "placement", placement); }
    public static void onAdClicked(byte identity, byte placement) { Core.track("ad_clicked", "identity", identity, "placement", placement); }
    /**
     * Same event shape as the three callbacks above, plus a trailing "code" key with the int error
     * code.
     */
    public static void onAdError(byte identity, byte placement, int errorCode) { Core.track("ad_error", "identity", identity, "placement", placement, "code", errorCode); }

    /**
     * Returns the list Core builds for this identity; no filtering happens on the Java side.
     */
    public static ArrayList<AdPlacement> getPlacements(byte identity) { return Core.placements(identity); }

    @Keep
    private static final class CppProxy extends AdHelper
    {
        /**
         * Address of the native object; the constructor refuses zero, so a built proxy always
         * holds a nonzero value.
         */
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            // getAndSet reads the old flag and marks it in one atomic step, so destroy and
            // finalize racing on different threads call nativeDestroy at most once.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        @Override
        protected void finalize() throws java.lang.Throwable
        {
            // Frees the native object when the proxy is collected without an explicit destroy;
            // after an explicit destroy this call does nothing.
            destroy();
            super.finalize();
        }
    }

    @Keep
    public static final byte IDENTITY_APP_START = ((byte)1);

    @Keep
    public static final byte IDENTITY_APP_EXITING = ((byte)2);

    @Keep
    public static final byte IDENTITY_APP_FOREGROUND = ((byte)3);

    @Keep
    public static final byte IDENTITY_FEATURED = ((byte)4);

    @Keep
    public static final byte IDENTITY_VIDEO_LIST_LOADING = ((byte)5);

    @Keep
    public static final byte IDENTITY_COLLECTION_LIST_LOADING = ((byte)6);


}
