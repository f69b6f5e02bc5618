/*
 * Counts faces in an image file with the framework face detector, through one shared instance. The
 * file is decoded, converted to RGB_565 when needed, and the count, at most MAX_FACE_COUNT, is
 * returned as a byte; any Exception gives 0.
 */
package com.norbelor.nativelib.platform;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.FaceDetector;
import android.util.Log;

import com.norbelor.nativelib.Constants;

public class DefaultFaceDetector extends PlatformFaceDetector {
    private static final String TAG = "DefaultFaceDetector";
    /**
     * Used as both the detector limit and the Face array size; 10 fits in a byte, so the cast
     * below cannot overflow.
     */
    public static final int MAX_FACE_COUNT = 10;

    public static PlatformFaceDetector getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private DefaultFaceDetector() {
    }

    @Override
    public byte detect(String path) {
        if (Constants.isDebugLoggingEnabled()) {
            Log.d("DefaultFaceDetector", "Detecting picture: " + path + "...");
        }
        byte faceCount;
        try {
            // decodeFile returns null for a missing or undecodable file; the next line then throws
            // NullPointerException, caught below, giving 0.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            // android.media.FaceDetector only accepts RGB_565 bitmaps
            if (bitmap.getConfig() != Bitmap.Config.RGB_565) {
                bitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
            }
            FaceDetector faceDetector = new FaceDetector(bitmap.getWidth(), bitmap.getHeight(), MAX_FACE_COUNT);
            faceCount = (byte) faceDetector.findFaces(bitmap, new FaceDetector.Face[MAX_FACE_COUNT]);
        } catch (Exception e) {
            Log.e("DefaultFaceDetector", "Could not find any faces", e);
            faceCount = 0;
        }
        return faceCount;
    }

    private static class SingletonHolder {
        private static DefaultFaceDetector INSTANCE = new DefaultFaceDetector();
    }
}
