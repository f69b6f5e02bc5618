/*
 * Represents one entry of a mixed list whose kind type() reports as one of four byte codes: ad,
 * video, category or collection. Callers read type() first and then use the matching accessor:
 * asAd for a list of ad placements, or asVideo, asCategory or asCollection. The nested CppProxy
 * answers all five queries from native code through a stored non-zero reference and frees the
 * native object once, through destroy or finalize.
 */
package com.evlelor.video.nativelib;

import android.support.annotation.Keep;

import com.norbelor.nativelib.AdPlacement;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public abstract class ListItem {
    /**
     * The values do not follow declaration order (ad 0, video 1, category 2, collection 3), so
     * compare type() against these constants, not against field positions.
     */
    @Keep
    public static final byte TYPE_AD = 0;
    @Keep
    public static final byte TYPE_CATEGORY = 2;
    @Keep
    public static final byte TYPE_COLLECTION = 3;
    @Keep
    public static final byte TYPE_VIDEO = 1;

    public abstract ArrayList<AdPlacement> asAd();

    public abstract Category asCategory();

    public abstract Collection asCollection();

    public abstract Video asVideo();

    public abstract byte type();

    @Keep
    private static final class CppProxy extends ListItem {
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;

        private native ArrayList<AdPlacement> native_asAd(long nativeRef);

        private native Category native_asCategory(long nativeRef);

        private native Collection native_asCollection(long nativeRef);

        private native Video native_asVideo(long nativeRef);

        private native byte native_type(long nativeRef);

        /**
         * The constructor throws before storing a zero reference, so every instance holds a
         * non-zero one.
         */
        private CppProxy(long nativeRef) {
            if (nativeRef == 0) {
                throw new RuntimeException("nativeRef is zero");
            }
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);

        public void destroy() {
            // The atomic swap lets only the first of destroy or finalize release the native
            // object.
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
        public byte type() {
            // Each accessor checks that the object is still alive, but only when assertions are
            // enabled.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_type(this.nativeRef);
        }

        @Override
        public ArrayList<AdPlacement> asAd() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_asAd(this.nativeRef);
        }

        @Override
        public Video asVideo() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_asVideo(this.nativeRef);
        }

        @Override
        public Category asCategory() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_asCategory(this.nativeRef);
        }

        @Override
        public Collection asCollection() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_asCollection(this.nativeRef);
        }
    }
}
