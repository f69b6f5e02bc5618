/*
 * Writes the code and then five strings to a parcel, and CREATOR reads them back in the same order
 * into the constructor.
 */
package com.evlelor.video.nativelib;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A CategoryBase that travels in intents and bundles.
 */
public class Category extends CategoryBase implements Parcelable {

    public Category(long code, String name, String background, String icon, String back, String titleColor) {
        super(code, name, background, icon, back, titleColor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the read order in createFromParcel, code first and then name,
        // background, icon, back and title colour; swapping two writes would swap those fields on
        // the receiving side.
        out.writeLong(mCode);
        out.writeString(mName);
        out.writeString(mBackground);
        out.writeString(mIcon);
        out.writeString(mBack);
        out.writeString(mTitleColor);
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so these reads run in the order of the
            // writes.
            return new Category(in.readLong(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
