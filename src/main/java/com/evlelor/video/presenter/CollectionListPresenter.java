/*
 * Presents the collections of one category, chosen by the code given at construction. start
 * creates a native handle for that code and registers an observer, and each update passes through
 * onListUpdated to the weakly held view. refresh shows loading and reloads through the handle only
 * while it exists, and stop releases it. setView should precede start so early updates are not
 * dropped.
 */
package com.evlelor.video.presenter;

import android.content.Context;

import com.norbelor.nativelib.ListChange;
import com.evlelor.video.listener.VideoListCallbacks.VideoListChangeListener;
import com.evlelor.video.listener.VideoListCallbacks.VideoListLoadListener;
import com.evlelor.video.nativelib.AnyList;
import com.evlelor.video.nativelib.CollectionListHandle;
import com.evlelor.video.nativelib.CollectionListObserver;
import com.evlelor.video.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CollectionListPresenter extends BasePresenter implements VideoListLoadListener {

    private static final String TAG = CollectionListPresenter.class.getSimpleName();
    private WeakReference<VideoListChangeListener> view;
    private CollectionListHandle handle;
    /**
     * Fixed for the presenter's lifetime and passed to the handle on every start; showing another
     * category needs a new presenter.
     */
    private long categoryCode;

    public CollectionListPresenter(Context context, long categoryCode) {
        super(context);
        this.categoryCode = categoryCode;
    }

    @Override
    public void start() {
        Logger.debug(TAG, "start to fetch CollectionList, mCategoryCode:"+ categoryCode);

        handle = CollectionListHandle.create(categoryCode, true, isCompatible);
        handle.start(new CollectionListObserver() {

            @Override
            public void onCollectionsUpdate(ArrayList<ListChange> changeList, AnyList anyList) {
                Logger.debug(TAG, "onCollectionsUpdate");
                onListUpdated(changeList, anyList);
            }
        });
    }

    @Override
    public void stop() {
        if (null != handle) {
            handle.stop();
            // Nulling the handle turns later refresh and stop calls into no-ops until start runs
            // again.
            handle = null;
        }
    }

    public void setView(VideoListChangeListener changeListener) {
        this.view = new WeakReference<VideoListChangeListener>(changeListener);
    }

    @Override
    public void refresh() {
        if (handle != null) {
            if (view != null && view.get() != null) {
                // Loading is shown only if a live view exists, but the reload is requested either
                // way.
                view.get().hideAllStates();
                view.get().showLoading();
            }

            handle.reload();
        }
    }

    protected void onListUpdated(ArrayList<ListChange> changeList, AnyList anyList) {
        if (view != null && view.get() != null) {
            // Clears any earlier loading, content or error state before exactly one new state is
            // shown.
            view.get().hideAllStates();

            Logger.debug(TAG, "onVideoListUpdate " + " success?[" + (anyList != null && anyList.success()) + "] " + "count:" + (anyList == null ? -1 : anyList.count()) + " nextPageExists:" + (anyList != null && anyList.nextPageExists()));

            // Content is shown only for a successful, non-empty list. For example, success with
            // count 0 logs "count:0" and then shows the server error state.
            if (anyList != null && anyList.success() && anyList.count() > 0) {
                view.get().showContent();
                view.get().onListChanged(changeList, anyList);
            } else {
                view.get().showServerError();
            }
        }
    }

}
