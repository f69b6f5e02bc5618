/*
 * Each start sends one GET to video_info and turns the JSON answer into format-to-URL pairs, which
 * reach the callback on the main thread. stop only sets a flag that is checked when an answer
 * arrives, so requests still run but their results are dropped, now and after; a stopped instance
 * cannot be restarted.
 */
package com.norbelor.nativelib.vendor;

import com.norbelor.nativelib.Platform;
import com.norbelor.nativelib.platform.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Asks the video-info service for a video's stream URLs by format (22, 18, 36 ...). A refused id
 * answers with isVideo false and the service's error code, or the HTTP code, as the only key.
 */
public class YouTubeExtractor {
    private final YouTubeExtractorCallback mCallback;
    private boolean mStopped;

    private YouTubeExtractor(YouTubeExtractorCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Answers come one video at a time; maxFormats is not used.
     */
    public static YouTubeExtractor create(int maxFormats, YouTubeExtractorCallback callback) {
        return new YouTubeExtractor(callback);
    }

    public void start(final String videoId) {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("id", videoId);
        Platform.request(false, "video_info", parameters, new Platform.ResponseListener() {
            @Override
            public void onResponse(HttpResponse response) {
                if (mStopped) {
                    return;
                }
                HashMap<Short, String> urls = new HashMap<>();
                JSONObject json;
                // A body that isn't JSON, or is null, falls back to an empty object, so the error
                // path below still runs.
                try {
                    json = new JSONObject(response.getBody());
                } catch (JSONException | NullPointerException e) {
                    json = new JSONObject();
                }
                JSONObject formats = response.getCode() == 200 ? json.optJSONObject("urls") : null;
                if (formats == null) {
                    // The key is the service's error field if there is one, else the HTTP code: a
                    // 404 with a text body gives {404: body}, and a 200 whose JSON has neither
                    // urls nor error gives {200: body}.
                    urls.put((short) json.optInt("error", response.getCode()), response.getBody());
                    mCallback.onComplete(videoId, false, urls);
                    return;
                }
                for (Iterator<String> keys = formats.keys(); keys.hasNext(); ) {
                    String format = keys.next();
                    urls.put(Short.valueOf(format), formats.optString(format));
                }
                mCallback.onComplete(videoId, true, urls);
            }
        });
    }

    public void stop() {
        mStopped = true;
    }
}
