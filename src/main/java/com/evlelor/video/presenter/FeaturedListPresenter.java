/*
 * Presents the featured video list. start creates a native handle and may first show a no-network
 * view. It then registers an observer whose updates go through onListUpdated to the weakly held
 * view. refresh shows loading and reloads while the handle exists, and stop releases it. The view
 * must be set before start for the no-network check to reach it.
 */
package com.evlelor.video.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.norbelor.report.EventReporter;
import com.norbelor.lib.net.NetworkUtils;
import com.norbelor.nativelib.ListChange;
import com.evlelor.video.listener.VideoListCallbacks.VideoListChangeListener;
import com.evlelor.video.listener.VideoListCallbacks.VideoListLoadListener;
import com.evlelor.video.nativelib.AnyList;
import com.evlelor.video.nativelib.FeaturedHandle;
import com.evlelor.video.nativelib.VideoListObserver;
import com.evlelor.video.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FeaturedListPresenter extends BasePresenter implements VideoListLoadListener {

    private static final String TAG = FeaturedListPresenter.class.getSimpleName();
    private WeakReference<VideoListChangeListener> view;
    private FeaturedHandle handle;

    public FeaturedListPresenter(Context context) {
        super(context);
    }

    @Override
    public void start() {
        handle = FeaturedHandle.create(true, isCompatible);

        Logger.debug(TAG, "start to load Featured video...");

        // The no-network view appears only when all three hold: no network, an empty client id,
        // and a live view. Even then the handle is still started below, so a later update can
        // replace that view.
        if (!NetworkUtils.isNetworkAvailable(context) && TextUtils.isEmpty(EventReporter.getClientId())&& (view != null && view.get() != null)) {
            view.get().showNoNetView();
        }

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
            // After this, refresh does nothing until start creates a new handle.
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
                view.get().hideAllStates();
                view.get().showLoading();
            }

            handle.reload();
        }
    }

    protected void onListUpdated(ArrayList<ListChange> changeList, AnyList anyList) {
        if (view != null && view.get() != null) {
            view.get().hideAllStates();

            Logger.debug(TAG, "onAnyListUpdate " + " success?[" + (anyList != null && anyList.success()) + "] " + "count:" + (anyList == null ? -1 : anyList.count()) + " nextPageExists:" + (anyList != null && anyList.nextPageExists()));

            // The nested checks lead to the same result as one combined test: null, failed and
            // empty lists all show the server error state.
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
