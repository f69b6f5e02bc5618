/*
 * Presents the category list. start creates a native handle and registers an observer whose
 * updates go through onListUpdated to the view. refresh shows the loading state and asks the
 * handle to reload, and stop releases the handle. The view must be set before updates arrive or
 * they are dropped, and refresh does nothing until start has run.
 */
package com.evlelor.video.presenter;

import android.content.Context;

import com.norbelor.nativelib.ListChange;
import com.evlelor.video.listener.CategoryListCallbacks.CategoryListChangeListener;
import com.evlelor.video.listener.CategoryListCallbacks.CategoryListLoadListener;
import com.evlelor.video.nativelib.AnyList;
import com.evlelor.video.nativelib.CategoryListHandle;
import com.evlelor.video.nativelib.CategoryListObserver;
import com.evlelor.video.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Loads the category list. On success it shows the content, then updates the list.
 */
public class CategoryListPresenter extends BasePresenter implements CategoryListLoadListener {

    private static final String TAG = CategoryListPresenter.class.getSimpleName();
    /**
     * The view is held weakly so the presenter does not keep it alive; once it is collected, every
     * later update is ignored.
     */
    private WeakReference<CategoryListChangeListener> view;
    private CategoryListHandle handle;

    public CategoryListPresenter(Context context) {
        super(context);
    }

    @Override
    public void start() {
        // Each start creates a fresh handle, so a presenter can be restarted after stop.
        handle = CategoryListHandle.create(true, isCompatible);
        handle.start(new CategoryListObserver() {

            @Override
            public void onCategoriesUpdate(ArrayList<ListChange> changeList, AnyList anyList) {
                onListUpdated(changeList, anyList);
            }
        });
    }

    @Override
    public void stop() {
        if (null != handle) {
            handle.stop();
            // Clearing the handle makes a second stop, or a refresh after stop, a no-op.
            handle = null;
        }
    }

    public void setView(CategoryListChangeListener changeListener) {
        this.view = new WeakReference<CategoryListChangeListener>(changeListener);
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
            // All states are hidden first so that exactly one of content or error is visible
            // afterwards.
            view.get().hideAllStates();

            Logger.debug(TAG, "onVideoListUpdate " + " success?[" + (anyList != null && anyList.success()) + "] " + "count:" + (anyList == null ? -1 : anyList.count()) + " nextPageExists:" + (anyList != null && anyList.nextPageExists()));

            // A successful but empty list is treated like a failure and shows the server error
            // state; a null list counts as failure too.
            if (anyList != null && anyList.success() && anyList.count() > 0) {
                view.get().showContent();
                view.get().onListChanged(changeList, anyList);
            } else {
                view.get().showServerError();
            }
        }
    }

}
