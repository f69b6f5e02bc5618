package com.norbelor.nativelib.face;

import android.graphics.Bitmap;

public final class FaceDetector {
    /**
     * Counts up to ten faces with the framework's detector, which reads RGB_565 copies only.
     */
    public static int detect(Bitmap paramBitmap) {
        return new android.media.FaceDetector(paramBitmap.getWidth(), paramBitmap.getHeight(), 10)
                .findFaces(paramBitmap.copy(Bitmap.Config.RGB_565, false), new android.media.FaceDetector.Face[10]);
    }
}
