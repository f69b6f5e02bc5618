/*
 * Handle for a list of collections within one category, driven through an observer. create()
 * builds a Handles.CollectionList from a category id and the featureArrow flag. CppProxy forwards
 * start, stop, onOrientationChange and reload to native code through nativeRef. The caller starts
 * the handle with a CollectionListObserver that receives change batches, and ends the session with
 * stop. The native object is freed at most once, by destroy or by finalize.
 */
package com.evlelor.video.nativelib;

import android.support.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public abstract class CollectionListHandle {

    /**
     * portrait is not passed on; only categoryId and featureArrow reach Handles.CollectionList.
     */
    public static CollectionListHandle create(long categoryId, boolean portrait, boolean featureArrow) { return new Handles.CollectionList(categoryId, featureArrow); }

    /**
     * The observer is passed on to the implementation, which delivers collection updates to it.
     */
    public abstract void start(CollectionListObserver observer);
    public abstract void stop();
    public abstract void onOrientationChange(boolean portrait);
    public abstract void reload();

    @Keep
    private static final class CppProxy extends CollectionListHandle
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero address is refused, so native methods never receive zero from a proxy.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            // getAndSet keeps nativeDestroy to a single call, even under concurrent destroy and
            // finalize.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        @Override
        protected void finalize() throws java.lang.Throwable
        {
            // Covers proxies that were never destroyed explicitly.
            destroy();
            super.finalize();
        }

        @Override
        public void start(CollectionListObserver observer)
        {
            // Precondition: the proxy is not destroyed. The assert enforces this only when
            // assertions are on.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_start(this.nativeRef, observer);
        }
        private native void native_start(long _nativeRef, CollectionListObserver observer);

        @Override
        public void stop()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_stop(this.nativeRef);
        }
        private native void native_stop(long _nativeRef);

        @Override
        public void onOrientationChange(boolean portrait)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Orientation reaches native code only through this call, since create does not pass
            // it on.
            native_onOrientationChange(this.nativeRef, portrait);
        }
        private native void native_onOrientationChange(long _nativeRef, boolean portrait);

        @Override
        public void reload()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_reload(this.nativeRef);
        }
        private native void native_reload(long _nativeRef);
    }

}
