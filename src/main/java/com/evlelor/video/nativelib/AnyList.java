/*
 * Read-only paged list whose data lives in native code, with Java code reaching it through the
 * CppProxy. Callers read success, count, adCount and items by index, and they page with
 * nextPageExists, fetchNextPage, pageNo and pageCount. Each proxy method asserts the proxy is live
 * and forwards to a native method with nativeRef. fetchNextPage returns nothing, so the caller
 * sees the effect of a fetch only by querying the list again.
 */
package com.evlelor.video.nativelib;

import android.support.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public abstract class AnyList {

    public abstract boolean success();
    public abstract int count();
    public abstract int adCount();
    /**
     * The index goes to native code without a bounds check on the Java side; keep it within
     * count().
     */
    public abstract ListItem at(int index);
    public abstract boolean nextPageExists();
    /**
     * Void, so the new page state is seen only by calling count, pageNo or nextPageExists again.
     */
    public abstract void fetchNextPage();
    public abstract int pageNo();
    public abstract int pageCount();

    @Keep
    private static final class CppProxy extends AnyList
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero address is rejected up front, so no native call ever receives zero from a
            // built proxy.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            // getAndSet returns the previous flag, so only the first caller reaches nativeDestroy.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        @Override
        protected void finalize() throws java.lang.Throwable
        {
            // Safety net for proxies that are never destroyed explicitly; the flag makes it a
            // no-op after destroy.
            destroy();
            super.finalize();
        }

        @Override
        public boolean success()
        {
            // Checked only when assertions are enabled; callers must not use the list after
            // destroy.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_success(this.nativeRef);
        }
        private native boolean native_success(long _nativeRef);

        @Override
        public int count()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_count(this.nativeRef);
        }
        private native int native_count(long _nativeRef);

        @Override
        public int adCount()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_adCount(this.nativeRef);
        }
        private native int native_adCount(long _nativeRef);

        @Override
        public ListItem at(int i)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Returns whatever ListItem the native side builds for index i.
            return native_at(this.nativeRef, i);
        }
        private native ListItem native_at(long _nativeRef, int i);

        @Override
        public boolean nextPageExists()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_nextPageExists(this.nativeRef);
        }
        private native boolean native_nextPageExists(long _nativeRef);

        @Override
        public void fetchNextPage()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_fetchNextPage(this.nativeRef);
        }
        private native void native_fetchNextPage(long _nativeRef);

        @Override
        public int pageNo()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_pageNo(this.nativeRef);
        }
        private native int native_pageNo(long _nativeRef);

        @Override
        public int pageCount()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_pageCount(this.nativeRef);
        }
        private native int native_pageCount(long _nativeRef);
    }
}
