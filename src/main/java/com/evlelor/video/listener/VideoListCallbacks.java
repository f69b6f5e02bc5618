/*
 * Pairs a video-list loader type, which adds nothing to ListPresenter, with a view callback that
 * adds onListChanged to the load-state contract.
 */
package com.evlelor.video.listener;

import com.norbelor.nativelib.ListChange;
import com.evlelor.video.nativelib.AnyList;

import java.util.ArrayList;

/**
 * 视频列表加载等回调接口
 *
 */
public interface VideoListCallbacks {
    /**
     * 视频数据加载接口
     */
    public interface VideoListLoadListener extends ListContract.ListPresenter {

    }

    /**
     * 加载过程结果的返回
     */
    public interface VideoListChangeListener extends ListContract.LoadStateView {
        void onListChanged(ArrayList<ListChange> list, AnyList anyList);
    }
}
