/*
 * Declares the lifecycle of the history list: start with an observer, stop and orientation change,
 * with no reload. create returns a new History instance. The nested CppProxy maps each abstract
 * call onto a native function keyed by its stored non-zero reference and frees that native object
 * once.
 */
package com.evlelor.video.nativelib;

import android.support.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public abstract class HistoryHandle {
    public abstract void onOrientationChange(boolean landscape);

    public abstract void start(VideoListObserver observer);

    public abstract void stop();

    public static HistoryHandle create(boolean isTablet, boolean isLandscape) { return new History(); }

    @Keep
    private static final class CppProxy extends HistoryHandle {
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;

        private native void nativeDestroy(long nativeRef);

        private native void native_onOrientationChange(long nativeRef, boolean landscape);

        private native void native_start(long nativeRef, VideoListObserver observer);

        private native void native_stop(long nativeRef);

        private CppProxy(long nativeRef) {
            if (nativeRef == 0) {
                throw new RuntimeException("nativeRef is zero");
            }
            this.nativeRef = nativeRef;
        }

        public void destroy() {
            // The previous flag value shows whether the object was already released, so only the
            // first caller reaches nativeDestroy.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) {
                nativeDestroy(this.nativeRef);
            }
        }

        @Override
        protected void finalize() throws Throwable {
            // Finalization goes through destroy, so after an explicit destroy this path skips the
            // native release.
            destroy();
            super.finalize();
        }

        @Override
        public void start(VideoListObserver observer) {
            // Calls after destroy are caught here only when assertions are enabled.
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
    }
}
