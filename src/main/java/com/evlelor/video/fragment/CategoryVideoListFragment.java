/*
 * Lists the videos of one category, which arrives as a Parcelable argument. A
 * CollectionListPresenter keyed by the category code does the loading. The adapter takes the
 * category's title color, background and code. Loading and error states come from the parent
 * classes.
 */
package com.evlelor.video.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norbelor.lib.device.DeviceInfo;
import com.norbelor.nativelib.ListChange;
import com.evlelor.video.R;
import com.evlelor.video.adapter.AnyListAdapter;
import com.evlelor.video.presenter.CollectionListPresenter;
import com.evlelor.video.listener.VideoListCallbacks;
import com.evlelor.video.listener.ListContract;
import com.evlelor.video.nativelib.AnyList;
import com.evlelor.video.nativelib.Category;

import java.util.ArrayList;

/**
 * 显示Category的视频列表
 *
 */
public class CategoryVideoListFragment extends VideoListFragment implements View.OnClickListener,VideoListCallbacks.VideoListChangeListener {
    private Category category;
    public static CategoryVideoListFragment newInstance(Category category) {
        CategoryVideoListFragment fragment = new CategoryVideoListFragment();
        Bundle args = new Bundle();
        args.putParcelable("KEY_CATEGORY", category);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public ListContract.ListPresenter createLoader() {
        CollectionListPresenter loader = new CollectionListPresenter(getActivity(), category.getCode());
        loader.setView(this);
        return loader;
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        // Ads are shown on phones and left out on tablets.
        boolean showAd = !DeviceInfo.isTablet(getActivity());
        return new AnyListAdapter(getActivity(), showAd, category.getTitleColor(), category.getBackground(), category.getCode());
    }

    @Override
    public int getLayoutId() {
        return R.layout.video_list_layout;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This must come before super.onCreate. RecyclerListFragment.onCreate calls createLoader
        // and createAdapter, and both dereference category, so swapping these two lines throws a
        // NullPointerException.
        category = getArguments().getParcelable("KEY_CATEGORY");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onListChanged(ArrayList<ListChange> list, AnyList anyList) {
        if (adapter != null) {
            ((AnyListAdapter) adapter).setList(anyList);
        }
    }
}
