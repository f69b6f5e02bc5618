/*
 * An immutable value; History hands one to its observer on each delivery to report the whole list
 * as inserted.
 */
package com.norbelor.nativelib;

/**
 * Items inserted into a list: count items from position on.
 */
public final class ListChange {
    final int mPosition;
    final int mCount;

    public ListChange(int position, int count) {
        this.mPosition = position;
        this.mCount = count;
    }

    public int getPosition() {
        return mPosition;
    }

    public int getCount() {
        return mCount;
    }
}
