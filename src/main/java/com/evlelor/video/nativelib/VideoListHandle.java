/*
 * Controls one video list selected by a long id: callers start it with an observer that receives
 * updates, stop it, pass orientation changes and request reloads. create returns a
 * Handles.VideoList built from the id and the landscape flag. The nested CppProxy binds the same
 * four calls to native functions through a stored reference and releases that native object once.
 */
package com.evlelor.video.nativelib;

import android.support.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public abstract class VideoListHandle {
    public abstract void onOrientationChange(boolean landscape);

    public abstract void reload();

    public abstract void start(VideoListObserver observer);

    public abstract void stop();

    /**
     * listId picks which list the new handle serves and is passed to it directly.
     */
    public static VideoListHandle create(long listId, boolean isTablet, boolean isLandscape) { return new Handles.VideoList(listId, isLandscape); }

    @Keep
    private static final class CppProxy extends VideoListHandle {
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;

        private native void nativeDestroy(long nativeRef);

        private native void native_onOrientationChange(long nativeRef, boolean landscape);

        private native void native_reload(long nativeRef);

        private native void native_start(long nativeRef, VideoListObserver observer);

        private native void native_stop(long nativeRef);

        private CppProxy(long nativeRef) {
            if (nativeRef == 0) {
                throw new RuntimeException("nativeRef is zero");
            }
            this.nativeRef = nativeRef;
        }

        public void destroy() {
            // The flag becomes true atomically; a second destroy, or a finalize after an explicit
            // destroy, sees true and skips nativeDestroy.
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
            // Calls after destroy are caught only when assertions are enabled.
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
