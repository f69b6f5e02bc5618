/*
 * Adapts an AnyList of mixed videos, categories, collections and ads to a RecyclerView, with
 * paging inherited from LoadMoreAdapter. setList recomputes the counts and appends one footer row
 * when the list reports a next page. getItemViewType returns -1 for that row, so the base class
 * starts loading when it binds. Ad rows are bound by the superclass and the other listed types by
 * the holder's bindList, and the last data item can get an end margin.
 */
package com.evlelor.video.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import ads.AdHolderFactory.BaseAdHolder;

import com.norbelor.nativelib.AdPlacement;
import com.evlelor.video.R;
import com.evlelor.video.nativelib.AnyList;
import com.evlelor.video.nativelib.ListItem;
import com.evlelor.video.util.Logger;

import java.util.ArrayList;

public class AnyListAdapter extends LoadMoreAdapter {
    private static final String TAG = AnyListAdapter.class.getName();
    protected AnyList anyList;
    /**
     * Number of real list entries, without the footer; itemCount is one larger when a footer is
     * shown.
     */
    protected int dataItemCount;
    protected boolean showLastColumnMargin;
    protected String backgroundColor;
    protected String textColor;
    protected long collectionId;
    protected int lastColumnMargin;

    public AnyListAdapter(Activity activity, boolean showLastColumnMargin,
                          String backgroundColor, String textColor, long collectionId) {
        super(activity);
        this.showLastColumnMargin = showLastColumnMargin;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.collectionId = collectionId;
        lastColumnMargin = activity.getResources().getDimensionPixelSize(R.dimen.any_list_item_last_column_margin);
    }

    @Override
    void loadNextPage() {
        if (anyList != null) {
            Logger.debug(TAG, "start to fetchNextPageData");
            anyList.fetchNextPage();
        }
    }

    @Override
    ArrayList<AdPlacement> getAdPlacements(int position) {
        // Placements come from the list entry itself through asAd.
        return anyList.at(position).asAd();
    }

    public void setList(AnyList anyList) {
        this.anyList = anyList;
        // hasMorePages is only recomputed when there is at least one item; with a null or empty
        // list it keeps its previous value.
        this.itemCount = anyList == null ? 0 : anyList.count();
        // Clears the loading flag, so a page delivered through setList lets loadMore run again.
        isLoading = false;
        dataItemCount = this.itemCount;
        // E.g. 20 entries with a next page give itemCount 21 and dataItemCount 20, with the footer
        // at position 20.
        if (itemCount > 0) {
            hasMorePages = anyList.nextPageExists();
            // one extra item for the loading footer
            itemCount = hasMorePages ? itemCount + 1 : itemCount;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.itemCount;
    }

    @Override
    public void bindItem(BaseAdHolder holder, int position) {
        // The superclass binds ad rows and, for the footer, starts loading the next page.
        super.bindItem(holder, position);
        switch (holder.getItemViewType()) {
            case ListItem.TYPE_VIDEO:
            case ListItem.TYPE_CATEGORY:
            case ListItem.TYPE_COLLECTION:
                holder.bindList(activity2, anyList, position, backgroundColor, textColor, collectionId);
                break;
        }
        if (showLastColumnMargin) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
            // The margin is set in both cases because holders are recycled. The item at
            // dataItemCount - 1 gets lastColumnMargin and all others get 0; the footer's index
            // never matches.
            if (dataItemCount - 1 == position) {
                params.setMarginEnd(lastColumnMargin);
            } else {
                params.setMarginEnd(0);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // -1 marks the loading footer
        if (hasMorePages && position == itemCount - 1) {
            return -1;
        }
        return anyList.at(position).type();
    }

    @Override
    protected String getBackgroundColor() {
        // With no colour given and a collection id other than -1 or -2, a fixed ARGB default is
        // stored and reused on later calls.
        if (TextUtils.isEmpty(backgroundColor) && collectionId != -1 && collectionId != -2) {
            backgroundColor = "#FFFCC84F";
        }
        return backgroundColor;
    }

}
