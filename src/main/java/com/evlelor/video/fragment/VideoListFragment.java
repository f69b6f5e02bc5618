/*
 * Shows the featured video list. A FeaturedListPresenter loads it, and an AnyListAdapter with code
 * -1 and no colors displays it, with ads only on phones. CategoryVideoListFragment and
 * HistoryListFragment extend this class, replacing the presenter, adapter and layout but reusing
 * onListChanged.
 */
package com.evlelor.video.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norbelor.lib.device.DeviceInfo;
import com.norbelor.nativelib.ListChange;
import com.evlelor.video.R;
import com.evlelor.video.adapter.AnyListAdapter;
import com.evlelor.video.presenter.FeaturedListPresenter;
import com.evlelor.video.listener.ListContract;
import com.evlelor.video.listener.VideoListCallbacks;
import com.evlelor.video.nativelib.AnyList;

import java.util.ArrayList;

/**
 * 显示视频列表的Fragment
 */
public class VideoListFragment extends RecyclerListFragment implements View.OnClickListener,VideoListCallbacks.VideoListChangeListener {

    public static VideoListFragment newInstance() {
        VideoListFragment fragment = new VideoListFragment();
        return fragment;
    }
    @Override
    public ListContract.ListPresenter createLoader() {
        FeaturedListPresenter loader = new FeaturedListPresenter(getActivity());
        loader.setView(this);
        return loader;
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        return new AnyListAdapter(getActivity(), !DeviceInfo.isTablet(getActivity()), null, null, -1L);
    }

    @Override
    public int getLayoutId() {
        return R.layout.video_list_layout;
    }
    
    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
	}

    @Override
    public void onClick(View v) {
        // Retry buttons are handled in LoadStateFragment.
        super.onClick(v);
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }

    @Override
    public void onListChanged(ArrayList<ListChange> list, AnyList anyList) {
        if (adapter != null) {
            ((AnyListAdapter) adapter).setList(anyList);
        }
    }
}
