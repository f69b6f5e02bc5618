/*
 * Builds a horizontally scrolling RecyclerView list on top of LoadStateFragment and wires it to
 * the adapter and presenter that subclasses supply. onCreate creates both once. onCreateView lays
 * out the list, attaches the adapter, and starts the presenter only the first time after a
 * presenter is made, so a view recreated later keeps the data already loaded. onDestroy stops the
 * presenter, releases an ad adapter and clears pending handler work. Retry buttons reach the
 * presenter through loadData, which calls refresh.
 */
package com.evlelor.video.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norbelor.lib.device.DeviceInfo;
import com.norbelor.lib.view.ViewFinder;
import com.evlelor.video.R;
import com.evlelor.video.adapter.AdRecyclerAdapter;
import com.evlelor.video.adapter.GridItemDecoration;
import com.evlelor.video.adapter.LoadMoreAdapter;
import com.evlelor.video.listener.ListContract;

/**
 * 使用RecyclerView的列表Fragment
 */
public abstract class RecyclerListFragment extends LoadStateFragment {

    protected RecyclerView recyclerView;
    protected Handler handler;
    protected RecyclerView.Adapter adapter;
    private ListContract.ListPresenter dataLoader;
    private boolean needsLoad;

    /**
     * 创建ListAdapter
     */
    abstract RecyclerView.Adapter createAdapter();

    /**
     * 创建并绑定数据加载器ListPresenter
     */
    abstract ListContract.ListPresenter createLoader();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        // Both factory methods run here. Anything a subclass's createLoader or createAdapter reads
        // must therefore be set before the subclass calls super.onCreate.
        initLoader();
        adapter = createAdapter();
    }

    private void initLoader() {
        dataLoader = createLoader();
        // Marks the new presenter to be started once, in onCreateView.
        needsLoad = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        recyclerView = ViewFinder.find(root, R.id.recycler_view);
        if (DeviceInfo.isTablet(getActivity())) {
            // Because the grid scrolls horizontally, the span count is the number of rows. The
            // default is 2 and CategoryListFragment uses 1.
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), getSpanCount(), LinearLayoutManager.HORIZONTAL, false);
            if (shouldAddDecoration()) {
                recyclerView.addItemDecoration(new GridItemDecoration(getActivity()));
            }
            recyclerView.setLayoutManager(layoutManager);
        } else {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
        }
        if (adapter == null) {
            adapter = createAdapter();
        }
        if (adapter instanceof LoadMoreAdapter) {
            ((LoadMoreAdapter) adapter).attachRecyclerView(recyclerView);
        }
        recyclerView.setAdapter(adapter);
        // If the presenter was cleared, it is recreated here, and that also makes it start again
        // below.
        if (dataLoader == null) initLoader();
        if (needsLoad) {
            showLoading();
            dataLoader.start();
            // Clearing the flag means a later view for the same fragment does not start the
            // presenter a second time.
            needsLoad = false;
        }
        return root;
    }

    protected int getSpanCount() {
        return 2;
    }

    protected boolean shouldAddDecoration() {
        return DeviceInfo.isTablet(getActivity());
    }

    /**
     * 隐藏列表
     */
    @Override
    public void hideContent() {
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * 显示列表
     */
    @Override
    public void showContent() {
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        if (dataLoader != null) {
            // The presenter is stopped and dropped before the fragment is torn down.
            dataLoader.stop();
            dataLoader = null;
        }
        if (adapter != null && adapter instanceof AdRecyclerAdapter) {
            ((AdRecyclerAdapter) adapter).release();
        }
        // A null token removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    void loadData() {
        if (dataLoader != null) {
            dataLoader.refresh();
        }
    }
}
