/*
 * Lazily created singleton around a YouTubeExtractor that turns a video id into a map of short
 * keys to strings. startExtraction stores one callback and starts the extractor. When the
 * extractor completes, a non-video result is first reported to FeaturedHandle, and then the result
 * goes to whichever callback is stored at that moment. release stops the extractor and clears the
 * singleton, so the next getInstance builds a new one.
 */
package com.evlelor.video.youtube;

import com.norbelor.nativelib.vendor.YouTubeExtractor;
import com.norbelor.nativelib.vendor.YouTubeExtractorCallback;
import com.evlelor.video.nativelib.FeaturedHandle;

import java.util.HashMap;

public class YoutubeExtractorManager {

    public interface ExtractCallback {
        void onExtractResult(String videoId, boolean isVideo, HashMap<Short, String> urlMap);
    }

    /**
     * The shared instance; it is set by getInstance and cleared by release.
     */
    private static YoutubeExtractorManager sManager;
    private YouTubeExtractor mExtractor;
    /**
     * Holds one callback only, so a new startExtraction replaces the target for any result still
     * pending.
     */
    private ExtractCallback mCallback;

    public YoutubeExtractorManager() {
        this.mExtractor = YouTubeExtractor.create(8, new YouTubeExtractorCallback() {
            @Override
            public void onComplete(String vid, boolean isVideo, HashMap<Short, String> map){
                if (!isVideo) {
                    // Reports the key of the map's first entry. The map must not be empty here,
                    // because next() on an empty iterator throws NoSuchElementException.
                    FeaturedHandle.reportYoutubeFailure(vid, map.entrySet().iterator().next().getKey());
                }
                // The callback is read when the result arrives, so a result after release or after
                // a replacement goes nowhere or to the newer callback.
                if (YoutubeExtractorManager.this.mCallback != null) {
                    YoutubeExtractorManager.this.mCallback.onExtractResult(vid, isVideo, map);
                }
            }

        });
    }

    public static YoutubeExtractorManager getInstance() {
        if (sManager == null) {
            sManager = new YoutubeExtractorManager();
        }
        return sManager;
    }

    /**
     * Sets the callback before starting, so the result of this start reaches this callback unless
     * another call replaces it first.
     */
    public void startExtraction(String videoId, ExtractCallback callback) {
        this.mCallback = callback;
        this.mExtractor.start(videoId);
    }

    /**
     * After this, the instance holds no extractor and must not be started again; callers should
     * get a new one from getInstance.
     */
    public void release() {
        this.mCallback = null;
        if (mExtractor != null) {
            mExtractor.stop();
        }
        this.mExtractor = null;
        sManager = null;
    }

}
