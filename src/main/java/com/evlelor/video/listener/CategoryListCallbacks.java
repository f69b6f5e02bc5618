/*
 * Pairs a category-list loader type, which adds nothing to ListPresenter, with a view callback
 * that adds onListChanged to the load-state contract.
 */
package com.evlelor.video.listener;

import com.norbelor.nativelib.ListChange;
import com.evlelor.video.nativelib.AnyList;

import java.util.ArrayList;

/**
 * 分类列表加载等回调接口
 *
 */
public interface CategoryListCallbacks {
    /**
     * 分类数据加载接口
     */
    public interface CategoryListLoadListener extends ListContract.ListPresenter {

    }

    /**
     * 加载过程结果的返回
     */
    public interface CategoryListChangeListener extends ListContract.LoadStateView {
        void onListChanged(ArrayList<ListChange> list, AnyList anyList);
    }
}
