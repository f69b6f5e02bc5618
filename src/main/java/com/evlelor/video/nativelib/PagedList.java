/*
 * Holds the items and paging state of one list; the fields are package-visible and filled in
 * directly by the loader, as History does. fetchNextPage asks the feed for page mPageNo + 1 only
 * while no load is in flight and pages remain: at page 2 of 3 it asks for page 3, and at 3 of 3 it
 * does nothing.
 */
package com.evlelor.video.nativelib;

import java.util.ArrayList;

/**
 * The pages of one list loaded so far. A list that the feed reloads or stops gets no more pages.
 */
final class PagedList extends AnyList {
    final Feed mFeed;
    final int mGeneration;
    final ArrayList<ListItem> mItems = new ArrayList<>();
    boolean mSuccess;
    boolean mLoading;
    int mPageNo;
    int mPageCount;

    PagedList(Feed feed, int generation) {
        this.mFeed = feed;
        this.mGeneration = generation;
    }

    @Override
    public boolean success() {
        return mSuccess;
    }

    @Override
    public int count() {
        return mItems.size();
    }

    @Override
    public int adCount() {
        // Counted anew on every call by scanning all items.
        int ads = 0;
        for (ListItem item : mItems) {
            if (item.type() == ListItem.TYPE_AD) {
                ads++;
            }
        }
        return ads;
    }

    @Override
    public ListItem at(int index) {
        return mItems.get(index);
    }

    @Override
    public boolean nextPageExists() {
        return mPageNo < mPageCount;
    }

    @Override
    public void fetchNextPage() {
        if (!mLoading && nextPageExists()) {
            mFeed.fetch(this, mPageNo + 1);
        }
    }

    @Override
    public int pageNo() {
        return mPageNo;
    }

    @Override
    public int pageCount() {
        return mPageCount;
    }
}
