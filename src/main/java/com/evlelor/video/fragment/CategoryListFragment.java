/*
 * Shows the category list in the horizontal RecyclerView that RecyclerListFragment builds. A
 * CategoryListPresenter feeds it and reports back through onListChanged. On tablets the grid has a
 * single row and no item decoration, and the adapter never shows ads.
 */
package com.evlelor.video.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norbelor.nativelib.ListChange;
import com.evlelor.video.R;
import com.evlelor.video.adapter.NoAdAnyListAdapter;
import com.evlelor.video.presenter.CategoryListPresenter;
import com.evlelor.video.listener.CategoryListCallbacks;
import com.evlelor.video.listener.ListContract;
import com.evlelor.video.nativelib.AnyList;

import java.util.ArrayList;

/**
 * 显示分类列表的Fragment
 *
 */
public class CategoryListFragment extends RecyclerListFragment implements View.OnClickListener, CategoryListCallbacks.CategoryListChangeListener {

    public static CategoryListFragment newInstance() {
        CategoryListFragment fragment = new CategoryListFragment();

        return fragment;
    }

    @Override
    protected int getSpanCount() {
        return 1;
    }

    @Override
    protected boolean shouldAddDecoration() {
        return false;
    }

    @Override
    public ListContract.ListPresenter createLoader() {
        // The presenter gets this fragment as its view, so load-state calls and list updates come
        // back here.
        CategoryListPresenter loader = new CategoryListPresenter(getActivity());
        loader.setView(this);
        return loader;
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        return new NoAdAnyListAdapter(getActivity());
    }

    @Override
    public int getLayoutId() {
        return R.layout.category_list_layout;
    }

    @Override
    public void onListChanged(ArrayList<ListChange> list, AnyList anyList) {
        if (adapter != null) {
            ((NoAdAnyListAdapter) adapter).setList(anyList);
        }
    }
}
