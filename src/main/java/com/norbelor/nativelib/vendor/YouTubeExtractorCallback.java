/*
 * YouTubeExtractor calls onComplete once per answered start, unless it was stopped, on the main
 * thread and with the video id that start was given.
 */
package com.norbelor.nativelib.vendor;

import java.util.HashMap;

/**
 * Receives a video's stream URLs by format, or, when isVideo is false, the service's error code as
 * the only key.
 */
public abstract class YouTubeExtractorCallback {
    public abstract void onComplete(String videoId, boolean isVideo, HashMap<Short, String> urls);
}
