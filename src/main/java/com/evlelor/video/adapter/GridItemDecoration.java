/*
 * Spaces items in a grid laid out as two rows, where even layout positions sit in the top row and
 * odd ones in the bottom row. Each call recomputes the column count from the layout manager's item
 * count. It then separates the two rows by topBottomMargin and adds lastColumnMargin to the right
 * of items in the final column.
 */
package com.evlelor.video.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evlelor.video.R;
import com.evlelor.video.util.Logger;

public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private static final String TAG = GridItemDecoration.class.getSimpleName();
    private int topBottomMargin;
    private int lastColumnMargin;
    private int spanCount;
    private int startMargin;
    private int columns;

    public GridItemDecoration(Context context) {
        topBottomMargin = context.getResources().getDimensionPixelSize(R.dimen.tablet_item_top_bottom_margin);
        startMargin = context.getResources().getDimensionPixelSize(R.dimen.any_list_item_margin_start);
        lastColumnMargin = context.getResources().getDimensionPixelSize(R.dimen.any_list_item_last_column_margin);
        spanCount = 0;
        Logger.debug(TAG, "mTopBottomMargin:" + topBottomMargin + " mLastColumnMargin:" + lastColumnMargin);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        spanCount = parent.getLayoutManager().getItemCount();
        // two rows, so each column holds two items
        columns = (spanCount + 1) / 2;
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        // Top-row items get the margin below and bottom-row items get it above, so the gap between
        // rows is twice topBottomMargin and the outer edges get none.
        if (position % 2 == 0) {
            outRect.top = 0;
            outRect.bottom = topBottomMargin;
        } else {
            outRect.top = topBottomMargin;
            outRect.bottom = 0;
        }
        outRect.left = 0;
        // position / 2 is the column index; with 4 columns, positions 6 and 7 get
        // lastColumnMargin.
        if (position / 2 == columns - 1) {
            Logger.debug(TAG, "mColumns: " + columns + " position:" + position);
            outRect.right = lastColumnMargin;
        } else {
            outRect.right = 0;
        }
    }
}
