/*
 * Serves the stored history to one observer as a single finished page. start registers the handle
 * in Core.HISTORY_HANDLES and posts the first delivery through the event looper, so the observer
 * never hears back inside start. stop unregisters the handle and drops the observer, so a delivery
 * already posted then does nothing.
 */
package com.evlelor.video.nativelib;

import com.norbelor.nativelib.ListChange;
import com.norbelor.nativelib.Platform;
import com.norbelor.nativelib.platform.AsyncTask;

import java.util.ArrayList;

/**
 * The history handle: the stored history as one page, delivered again whenever a video starts.
 */
final class History extends HistoryHandle {
    private VideoListObserver mObserver;

    @Override
    public void start(VideoListObserver observer) {
        mObserver = observer;
        Core.HISTORY_HANDLES.add(this);
        Platform.post(new AsyncTask() {
            @Override
            public void execute() {
                deliver();
            }
        });
    }

    @Override
    public void stop() {
        Core.HISTORY_HANDLES.remove(this);
        mObserver = null;
    }

    @Override
    public void onOrientationChange(boolean landscape) {
    }

    void deliver() {
        // The list has no feed, but page 1 of 1 makes nextPageExists false, so fetchNextPage never
        // reaches the null feed.
        PagedList list = new PagedList(null, 0);
        list.mItems.addAll(Core.history());
        list.mSuccess = true;
        list.mPageNo = 1;
        list.mPageCount = 1;
        ArrayList<ListChange> changes = new ArrayList<>();
        // The whole list is always reported as inserted at 0: three stored videos give one change
        // of 3 at position 0.
        changes.add(new ListChange(0, list.count()));
        if (mObserver != null) {
            mObserver.onVideosUpdate(changes, list);
        }
    }
}
