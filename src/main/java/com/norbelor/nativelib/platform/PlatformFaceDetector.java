/*
 * Returns the face count as a byte, so at most 127.
 */
package com.norbelor.nativelib.platform;

/**
 * Counts the faces in the picture at a path.
 */
public abstract class PlatformFaceDetector {
    public abstract byte detect(String path);
}
