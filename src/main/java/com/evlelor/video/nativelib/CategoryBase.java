/*
 * Immutable value object for a category, holding a long code and five strings. The constructor
 * fills the fields, the getters return them, and toString prints them. The fields are
 * package-private and final, so code in this package can read them directly but nothing can
 * reassign them.
 */
package com.evlelor.video.nativelib;

import android.support.annotation.Keep;

@Keep
public class CategoryBase {

    /**
     * Stores every argument as given, with no null or format checks, so any string may be null.
     */
    public CategoryBase(long _Code, String _Name, String _Background, String _Icon, String _Back, String _TitleColor)
    {
        this.mCode = _Code;
        this.mName = _Name;
        this.mBackground = _Background;
        this.mIcon = _Icon;
        this.mBack = _Back;
        this.mTitleColor = _TitleColor;
    }

    public long getCode() {
        return mCode;
    }

    public String getName() {
        return mName;
    }

    public String getBackground() {
        return mBackground;
    }

    public String getIcon() {
        return mIcon;
    }

    public String getBack() {
        return mBack;
    }

    public String getTitleColor() {
        return mTitleColor;
    }

    @Override
    public String toString() {
        // String concatenation prints a null field as "null", so this never throws on null fields.
        return "CategoryBase{" +
                "mCode=" + mCode +
                ",mName=" + mName +
                ",mBackground=" + mBackground +
                ",mIcon=" + mIcon +
                ",mBack=" + mBack +
                ",mTitleColor=" + mTitleColor +
                "}";
    }

    /**
     * Final, package-private field; the getters are the only way to read it from other packages.
     */
    final long mCode;

    final String mName;

    final String mBackground;

    final String mIcon;

    final String mBack;

    final String mTitleColor;

}
