/*
 * Adds page-by-page loading to the ad adapter. A footer row of view type -1 marks the end of
 * loaded data. Binding it, or a scroll state change with the last position visible while
 * hasMorePages is set, calls loadMore, which subclasses complete through loadNextPage. isLoading
 * blocks overlapping requests until the subclass clears it, as AnyListAdapter does in setList.
 * With no network, isLoading is held for three seconds, then a toast is shown and the list scrolls
 * back by the loading icon's width.
 */
package com.evlelor.video.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import ads.AdHolderFactory.BaseAdHolder;

import com.norbelor.lib.net.NetworkUtils;
import com.evlelor.video.R;

public abstract class LoadMoreAdapter extends AdRecyclerAdapter {
    protected boolean hasMorePages;
    protected boolean isLoading;
    protected int itemCount;
    private int loadingIconWidth = 0;
    protected boolean userScrolled;
    /**
     * Refers to the same Activity as the base class field; release sets it to null.
     */
    protected Activity activity2;
    private Handler handler;
    private RecyclerView recyclerView;

    public LoadMoreAdapter(Activity activity) {
        super(activity);
        activity2 = activity;
        userScrolled = false;
        loadingIconWidth = activity2.getResources().getDimensionPixelSize(R.dimen.loading_icon_width_height);
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * The span lookup is only installed if the RecyclerView already has a GridLayoutManager when
     * this is called.
     */
    public void attachRecyclerView(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                userScrolled = true;
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                userScrolled = true;
                // Loading starts when the last position, which is the footer when hasMorePages is
                // set, is visible at a scroll state change.
                if (getItemCount() > 0) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        int lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                        if (hasMorePages && lastVisibleItemPosition == getItemCount() - 1) {
                            loadMore();
                        }
                    } else if (layoutManager instanceof GridLayoutManager) {
                        int lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                        if (hasMorePages && lastVisibleItemPosition == getItemCount() - 1) {
                            loadMore();
                        }
                    }
                }
            }
        });

        // On tablets with a grid, the footer gets 2 spans and every other item gets 1.
        if (isTablet && (this.recyclerView.getLayoutManager() instanceof GridLayoutManager)) {
            // the loading footer spans both rows
            ((GridLayoutManager) this.recyclerView.getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return (getItemViewType(position) == -1) ? 2 : 1;
                }
            });
        }
    }

    private void loadMore() {
        // A request already in progress, or a pending no-network delay, blocks further calls.
        if (isLoading) {
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(activity2)) {
            // isLoading stays true for the 3000 ms delay, so repeated binds and scrolls do nothing
            // meanwhile. Afterwards it is cleared and the list scrolls left by the icon width.
            isLoading = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isLoading = false;
                    Toast.makeText(activity2, R.string.no_net_toast, Toast.LENGTH_LONG).show();
                    if (recyclerView != null) {
                        recyclerView.scrollBy(-loadingIconWidth, 0);
                    }
                }
            }, 3000);
            return;
        }
        // Set before loadNextPage, so a call that re-enters loadMore returns early; it stays set
        // until the subclass clears it.
        isLoading = true;

        loadNextPage();
    }

    @Override
    public void bindItem(BaseAdHolder holder, int position) {
        super.bindItem(holder, position);

        // The footer binds when it scrolls into view, so showing it is enough to request the next
        // page.
        if (holder.getItemViewType() == -1) {
            loadMore();
        }
    }

    @Override
    public void release() {
        // Removing all callbacks cancels a pending no-network runnable, which reads activity2
        // after the next line sets it to null.
        super.release();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
            activity2 = null;
        }
    }

    /**
     * Implementations fetch the next page; the result must reach a path that clears isLoading, or
     * loading stays blocked.
     */
    abstract void loadNextPage();

}
