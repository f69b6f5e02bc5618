/*
 * Holds one list entry as a type byte plus a value; each accessor casts the value to its kind, so
 * calling one that doesn't match fails with ClassCastException.
 */
package com.evlelor.video.nativelib;

import com.norbelor.nativelib.AdPlacement;

import java.util.ArrayList;

/**
 * One list entry: a video, a category, a collection, or an ad slot holding its list's ad identity.
 */
final class Item extends ListItem {
    private final byte mType;
    private final Object mValue;

    Item(byte type, Object value) {
        this.mType = type;
        this.mValue = value;
    }

    @Override
    public ArrayList<AdPlacement> asAd() {
        // For an ad slot the value is a Byte, which Core.placements turns into the list's
        // placements.
        return Core.placements((Byte) mValue);
    }

    @Override
    public Category asCategory() {
        return (Category) mValue;
    }

    @Override
    public Collection asCollection() {
        return (Collection) mValue;
    }

    @Override
    public Video asVideo() {
        return (Video) mValue;
    }

    @Override
    public byte type() {
        return mType;
    }
}
