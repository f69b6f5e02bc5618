package com.norbelor.nativelib.face;

import android.graphics.Bitmap;

public final class FaceDetector {
    /**
     * Native method: its library must be loaded before the first call.
     */
    public static native int detect(Bitmap paramBitmap);
}
