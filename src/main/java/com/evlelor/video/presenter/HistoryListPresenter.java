/*
 * Presents the viewing history list. start creates a native handle and registers an observer, and
 * each update goes through onListUpdated to the view held in a weak reference. stop releases the
 * handle. refresh has no effect, so the list changes only through updates the handle pushes.
 */
package com.evlelor.video.presenter;

import android.content.Context;

import com.norbelor.nativelib.ListChange;
import com.evlelor.video.listener.VideoListCallbacks.VideoListChangeListener;
import com.evlelor.video.listener.VideoListCallbacks.VideoListLoadListener;
import com.evlelor.video.nativelib.AnyList;
import com.evlelor.video.nativelib.HistoryHandle;
import com.evlelor.video.nativelib.VideoListObserver;
import com.evlelor.video.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class HistoryListPresenter extends BasePresenter implements VideoListLoadListener {

    private static final String TAG = HistoryListPresenter.class.getSimpleName();

    /**
     * Weak so the presenter never keeps the view alive; updates arriving before setView or after
     * the view is collected are skipped.
     */
    private WeakReference<VideoListChangeListener> view;

    private HistoryHandle handle;

    public HistoryListPresenter(Context context) {
        super(context);
    }

    @Override
    public void start() {
        Logger.debug(TAG, "start to fetch HistoryList");
        // A new handle is created on every start, so stop followed by start resubscribes cleanly.
        handle = HistoryHandle.create(true, isCompatible);
        handle.start(new VideoListObserver() {

            @Override
            public void onVideosUpdate(ArrayList<ListChange> changeList, AnyList anyList) {
                onListUpdated(changeList, anyList);
            }
        });
    }

    @Override
    public void stop() {
        if (handle != null) {
            handle.stop();
            handle = null;
        }
    }

    public void setView(VideoListChangeListener changeListener) {
        this.view = new WeakReference<VideoListChangeListener>(changeListener);
    }

    @Override
    public void refresh() {
        // Nothing to do here
    }

    protected void onListUpdated(ArrayList<ListChange> changeList, AnyList anyList) {
        if (view != null && view.get() != null) {
            view.get().hideAllStates();

            Logger.debug(TAG, "onVideoListUpdate " + " success?[" + (anyList != null && anyList.success()) + "] " + "count:" + (anyList == null ? -1 : anyList.count()) + " nextPageExists:" + (anyList != null && anyList.nextPageExists()));

            // An empty history, with success and count 0, shows the server error state just like a
            // failed or null list.
            if (anyList != null && anyList.success()) {
                if (anyList.count() > 0) {
                    view.get().showContent();
                    view.get().onListChanged(changeList, anyList);
                } else {
                    view.get().showServerError();
                }
            } else {
                view.get().showServerError();
            }
        }
    }

}
