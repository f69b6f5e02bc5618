/*
 * Lists recently viewed videos through a HistoryListPresenter and an AnyListAdapter that gets no
 * colors and the code -2. Unlike its parent, it uses one shared no-data view for both server
 * errors and a missing network. This replaces the base handling, which also hides the list and the
 * loading indicator.
 */
package com.evlelor.video.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norbelor.lib.device.DeviceInfo;
import com.norbelor.lib.view.ViewFinder;
import com.norbelor.nativelib.ListChange;
import com.evlelor.video.R;
import com.evlelor.video.adapter.AnyListAdapter;
import com.evlelor.video.presenter.HistoryListPresenter;
import com.evlelor.video.listener.ListContract;
import com.evlelor.video.listener.VideoListCallbacks;
import com.evlelor.video.nativelib.AnyList;

import java.util.ArrayList;

/**
 * 显示最近浏览记录的视频列表Fragment
 */
public class HistoryListFragment extends VideoListFragment implements View.OnClickListener,VideoListCallbacks.VideoListChangeListener {

    public static HistoryListFragment create() {
        HistoryListFragment fragment = new HistoryListFragment();
        return fragment;
    }

    @Override
    public ListContract.ListPresenter createLoader() {
        HistoryListPresenter loader = new HistoryListPresenter(getActivity());
        loader.setView(this);
        return loader;
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        return new AnyListAdapter(getActivity(), !DeviceInfo.isTablet(getActivity()), null, null, -2L);
    }

    private ViewGroup noDataView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // This is assigned only after super.onCreateView returns. That call has already shown
        // loading and started the presenter, and the error overrides below dereference this field.
        noDataView = ViewFinder.find(root, R.id.no_data_ll);
        return root;
    }

    @Override
    public int getLayoutId() {
        return R.layout.history_list_layout;
    }

    @Override
    public void onListChanged(ArrayList<ListChange> list, AnyList anyList) {
        if (adapter != null) {
            ((AnyListAdapter) adapter).setList(anyList);
        }
    }

    @Override
    public void showServerError() {
        // The list stays visible here, because the base version that hides the content is not
        // called.
        noDataView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNoNetView() {
        noDataView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideServerError() {
        // This is also reached through hideAllStates, for example from onDestroyView.
        noDataView.setVisibility(View.GONE);
    }

    @Override
    public void hideNoNetView() {
        noDataView.setVisibility(View.GONE);
    }

}
