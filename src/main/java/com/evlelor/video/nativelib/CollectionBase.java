/*
 * Immutable value object for a collection: an id, a title, a preview string, a list of Video, a
 * byte index and a recent flag. The constructor stores each value as given, the getters return the
 * stored references, and toString prints them all. Because the video list is kept by reference,
 * the getters do not stop a caller from changing its contents.
 */
package com.evlelor.video.nativelib;

import android.support.annotation.Keep;

import java.util.ArrayList;

@Keep
public class CollectionBase {

    /**
     * No copies or checks are made, so null values and the caller's own list are stored directly.
     */
    public CollectionBase(long _Id, String _Title, String _Preview, ArrayList<Video> _Videos, byte _VideoIndex, boolean _Recent)
    {
        this.mId = _Id;
        this.mTitle = _Title;
        this.mPreview = _Preview;
        // Keeps the caller's ArrayList itself, so later changes to it show through getVideos.
        this.mVideos = _Videos;
        this.mVideoIndex = _VideoIndex;
        this.mRecent = _Recent;
    }

    public long getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getPreview() {
        return mPreview;
    }

    /**
     * Returns the stored list, not a copy; changing it changes this object's contents.
     */
    public ArrayList<Video> getVideos() {
        return mVideos;
    }

    /**
     * A byte, so the index is limited to the range -128 to 127.
     */
    public byte getVideoIndex() {
        return mVideoIndex;
    }

    public boolean getRecent() {
        return mRecent;
    }

    @Override
    public String toString() {
        // Includes the list's own toString, which prints each Video in turn.
        return "CollectionBase{" +
                "mId=" + mId +
                ",mTitle=" + mTitle +
                ",mPreview=" + mPreview +
                ",mVideos=" + mVideos +
                ",mVideoIndex=" + mVideoIndex +
                ",mRecent=" + mRecent +
                "}";
    }

    final long mId;

    final String mTitle;

    final String mPreview;

    final ArrayList<Video> mVideos;

    final byte mVideoIndex;

    final boolean mRecent;

}
