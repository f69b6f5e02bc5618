/*
 * Adds Parcelable to VideoBase by writing and reading its id, title and preview as three strings.
 */
package com.evlelor.video.nativelib;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A VideoBase that travels in intents and bundles.
 */
public class Video extends VideoBase implements Parcelable {

    public Video(String id, String title, String preview) {
        super(id, title, preview);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mId);
        out.writeString(mTitle);
        out.writeString(mPreview);
    }

    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            // Java evaluates the arguments left to right, so the three reads match the write order
            // in writeToParcel; reordering either side swaps the fields.
            return new Video(in.readString(), in.readString(), in.readString());
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };
}
