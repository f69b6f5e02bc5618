/*
 * Immutable value holding one ad slot's settings: an identity byte, a vendor code, a type code, a
 * placement string and two flags. Vendor and type are meant to carry the public VENDOR_ and TYPE_
 * constants, but nothing checks them, so any byte is stored as given. The Keep annotations stop
 * code shrinkers from removing or renaming the class and constants. Getters return fields
 * unchanged and toString prints all six.
 */
package com.norbelor.nativelib;

import android.support.annotation.Keep;

@Keep
public final class AdPlacement {
    @Keep
    public final static byte VENDOR_FACEBOOK = 1;
    @Keep
    public final static byte VENDOR_AD_MOB = 2;
    @Keep
    public final static byte TYPE_NATIVE = 1;
    @Keep
    public final static byte TYPE_INTERSITIAL = 2;
    @Keep
    public final static byte TYPE_NATIVE_EXPRESSED = 3;
    @Keep
    public final static byte TYPE_BANNER = 4;

    /**
     * Package-private and final, so code in this package reads them directly, and they are set
     * only once, in the constructor.
     */
    final byte mIdentity;
    final byte mVendor;
    final byte mType;
    final String mPlacementId;
    final boolean mVideoOnly;
    final boolean mIsVariantA;

    /**
     * No validation: a null placement id is stored and toString prints it as "null".
     */
    public AdPlacement(byte paramIdentity, byte paramVendor, byte paramType, String paramPlacementId, boolean paramVideoOnly, boolean paramIsVariantA) {
        this.mIdentity = paramIdentity;
        this.mVendor = paramVendor;
        this.mType = paramType;
        this.mPlacementId = paramPlacementId;
        this.mVideoOnly = paramVideoOnly;
        this.mIsVariantA = paramIsVariantA;
    }

    public byte getIdentity() {
        return this.mIdentity;
    }

    public byte getVendor() {
        return this.mVendor;
    }

    public byte getType() {
        return this.mType;
    }

    public String getPlacementId() {
        return this.mPlacementId;
    }

    public boolean getVideoOnly() {
        return this.mVideoOnly;
    }

    public boolean getIsVariantA() {
        return this.mIsVariantA;
    }

    @Override
    public String toString() {
        return "AdPlacement{mIdentity=" + this.mIdentity + ",mVendor=" + this.mVendor + ",mType=" + this.mType + ",mPlacementId=" + this.mPlacementId + ",mVideoOnly=" + this.mVideoOnly + ",mIsVariantA=" + this.mIsVariantA + "}";
    }
}
