/*
 * Holds a video's id, title and preview in final fields set once by the constructor; the getters
 * return them as stored and toString prints all three.
 */
package com.evlelor.video.nativelib;

import android.support.annotation.Keep;

@Keep
public class VideoBase {
    final String mId;
    final String mPreview;
    final String mTitle;

    /**
     * Arguments come in the order id, title, preview, which differs from the order the fields are
     * declared in.
     */
    public VideoBase(String id, String title, String preview) {
        this.mId = id;
        this.mTitle = title;
        this.mPreview = preview;
    }

    public String getId() {
        return this.mId;
    }

    public String getTitle() {
        return this.mTitle;
    }

    public String getPreview() {
        return this.mPreview;
    }

    @Override
    public String toString() {
        return "VideoBase{mId=" + this.mId + ",mTitle=" + this.mTitle + ",mPreview=" + this.mPreview + "}";
    }
}
