/*
 * Defines the controls for a featured video list (start with an observer, stop, orientation
 * change, reload) and static helpers that read preview URLs, read a suggested notification hour
 * and send playback failures to event reporting. create returns a Handles.Featured built from the
 * landscape flag. The nested CppProxy forwards each call to a native object identified by a long
 * reference and releases that object at most once, through destroy or finalization.
 */
package com.evlelor.video.nativelib;

import android.support.annotation.Keep;

import com.norbelor.report.EventReporter;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public abstract class FeaturedHandle {
    public abstract void start(VideoListObserver observer);

    public abstract void stop();

    public abstract void onOrientationChange(boolean landscape);

    public abstract void reload();

    public static FeaturedHandle create(boolean isTablet, boolean isLandscape) { return new Handles.Featured(isLandscape); }

    public static float getSuggestedNotificationTimeLocked() { return Core.notifyHour(); }

    public static ArrayList<String> getVideoPreviewsLocked() { return Core.previews(); }

    /**
     * The event value joins the id and the code with an underscore, so id abc with code 150 gives
     * abc_150.
     */
    public static void reportYoutubeFailure(String videoId, short errorCode) { EventReporter.report("youtube_failure", videoId + "_" + errorCode); }

    @Keep
    private static final class CppProxy extends FeaturedHandle {
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;

        private native void nativeDestroy(long nativeRef);

        private native void native_onOrientationChange(long nativeRef, boolean landscape);

        private native void native_reload(long nativeRef);

        private native void native_start(long nativeRef, VideoListObserver observer);

        private native void native_stop(long nativeRef);

        private CppProxy(long nativeRef) {
            // A zero reference is rejected here, so no native call ever receives one.
            if (nativeRef == 0) {
                throw new RuntimeException("nativeRef is zero");
            }
            this.nativeRef = nativeRef;
        }

        public void destroy() {
            // getAndSet returns the old flag, so the native release runs at most once even if
            // destroy and finalize both run or run at the same time.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) {
                nativeDestroy(this.nativeRef);
            }
        }

        @Override
        protected void finalize() throws Throwable {
            destroy();
            super.finalize();
        }

        @Override
        public void start(VideoListObserver observer) {
            // The check runs only when assertions are enabled; otherwise the call goes straight to
            // native code.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_start(this.nativeRef, observer);
        }

        @Override
        public void stop() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_stop(this.nativeRef);
        }

        @Override
        public void onOrientationChange(boolean landscape) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_onOrientationChange(this.nativeRef, landscape);
        }

        @Override
        public void reload() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_reload(this.nativeRef);
        }
    }
}
