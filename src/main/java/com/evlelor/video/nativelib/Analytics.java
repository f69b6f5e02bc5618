/*
 * Abstract logging interface for screen views, notification events and video actions, obtained
 * through get(), which asks Core. CppProxy implements every method the same way: it asserts the
 * proxy is not destroyed, then passes nativeRef and the arguments unchanged to a matching private
 * native method. The two constants are negative long values with the same type as the category id
 * parameters of the video action methods. A proxy must not be used after destroy, and its native
 * object is released either by destroy or by finalize.
 */
package com.evlelor.video.nativelib;

import android.support.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public abstract class Analytics {

    /**
     * Negative sentinel of type long, matching the fromCategoryId parameters below.
     */
    @Keep
    public static final long VIDEO_FROM_FEATURED = ((long)-1);

    /**
     * A second negative sentinel, distinct from VIDEO_FROM_FEATURED (-2 versus -1).
     */
    @Keep
    public static final long VIDEO_FROM_HISTORY = ((long)-2);

    public abstract void logScreenFeatured();
    public abstract void logScreenCategoryList();
    public abstract void logScreenCategory(String name);
    public abstract void logScreenSettings();
    public abstract void logScreenHistory();

    public abstract void logNotificationShow();
    public abstract void logNotificationClick();

    /**
     * fromCategoryId and fromIndex are both long; the proxy forwards them without range checks.
     */
    public abstract void logActionVideoClick(String videoId, long fromCategoryId, long fromIndex);
    public abstract void logActionVideoStart(String videoId, long fromCategoryId, long fromIndex);
    /**
     * Unlike click and start, this takes a short end value and a long watched value, and no index.
     */
    public abstract void logActionVideoEnd(String videoId, short end, long watched, long fromCategoryId);

    /**
     * Delegates to Core each time; nothing is cached in this class.
     */
    public static Analytics get() { return Core.analytics(); }

    @Keep
    private static final class CppProxy extends Analytics
    {
        /**
         * Native object address; never zero, because the constructor throws on zero.
         */
        private final long nativeRef;
        /**
         * Shared by destroy and by the asserts in every logging method.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Throwing here keeps a zero address from ever reaching the native calls below.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            // The atomic swap ensures nativeDestroy runs once, even if destroy and finalize
            // overlap.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        @Override
        protected void finalize() throws java.lang.Throwable
        {
            // Releases native memory if no one called destroy; a second release is prevented by
            // the flag.
            destroy();
            super.finalize();
        }

        @Override
        public void logScreenFeatured()
        {
            // Precondition for every proxy method: the proxy is not destroyed. The assert checks
            // this only when the runtime has assertions enabled.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logScreenFeatured(this.nativeRef);
        }
        private native void native_logScreenFeatured(long _nativeRef);

        @Override
        public void logScreenCategoryList()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logScreenCategoryList(this.nativeRef);
        }
        private native void native_logScreenCategoryList(long _nativeRef);

        @Override
        public void logScreenCategory(String categoryName)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The category name string goes to native code as is, including null.
            native_logScreenCategory(this.nativeRef, categoryName);
        }
        private native void native_logScreenCategory(long _nativeRef, String categoryName);

        @Override
        public void logScreenSettings()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logScreenSettings(this.nativeRef);
        }
        private native void native_logScreenSettings(long _nativeRef);

        @Override
        public void logScreenHistory()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logScreenHistory(this.nativeRef);
        }
        private native void native_logScreenHistory(long _nativeRef);

        @Override
        public void logNotificationShow()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logNotificationShow(this.nativeRef);
        }
        private native void native_logNotificationShow(long _nativeRef);

        @Override
        public void logNotificationClick()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logNotificationClick(this.nativeRef);
        }
        private native void native_logNotificationClick(long _nativeRef);

        @Override
        public void logActionVideoClick(String handle, long categoryId, long index)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The handle string arrives here as videoId from the abstract signature, and
            // categoryId and index are passed through in the same order.
            native_logActionVideoClick(this.nativeRef, handle, categoryId, index);
        }
        private native void native_logActionVideoClick(long _nativeRef, String handle, long categoryId, long index);

        @Override
        public void logActionVideoStart(String handle, long categoryId, long index)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_logActionVideoStart(this.nativeRef, handle, categoryId, index);
        }
        private native void native_logActionVideoStart(long _nativeRef, String handle, long categoryId, long index);

        @Override
        public void logActionVideoEnd(String handle, short end, long watched, long categoryId)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The argument order handle, end, watched, categoryId matches the abstract method.
            native_logActionVideoEnd(this.nativeRef, handle, end, watched, categoryId);
        }
        private native void native_logActionVideoEnd(long _nativeRef, String handle, short end, long watched, long categoryId);
    }

}
