/*
 * Shows the playlist next to the player as a vertical RecyclerView, with the current video
 * selected and scrolled into view. A PositionListener set beforehand becomes the adapter's
 * selection callback. A scroll listener may be given either before or after the view exists.
 * setCurrentPosition moves the selection when the playing video changes. The position is kept in
 * saved state, and onDestroy releases the adapter and removes the scroll listener.
 */
package com.evlelor.video.fragment;

import android.app.Fragment;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norbelor.lib.view.ViewFinder;
import com.evlelor.video.R;
import com.evlelor.video.adapter.VideoListAdapter;
import com.evlelor.video.callback.PositionListener;
import com.evlelor.video.nativelib.Video;

import java.util.ArrayList;

public class VideoPlayListFragment extends Fragment {

    private ArrayList<Video> videos;
    private VideoListAdapter adapter;
    private int currentPosition;
    private PositionListener listener;
    private RecyclerView recyclerView;

    public static VideoPlayListFragment newInstance(ArrayList<Video> videoList, int curPosition) {
        VideoPlayListFragment fragment = new VideoPlayListFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("KEY_VIDEO_LIST", videoList);
        args.putInt("KEY_VIDEO_CUR_POSITION", curPosition);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.video_play_list_fragment_layout, container, false);
        return root;
    }

    private RecyclerView.OnScrollListener scrollListener;

    /**
     * Before the view exists, only the field is set and onViewCreated adds the listener. After
     * that, each call adds another listener to the RecyclerView, while onDestroy removes only the
     * last one stored.
     */
    public void setScrollListener(RecyclerView.OnScrollListener listener) {
        this.scrollListener = listener;
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(listener);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("KEY_VIDEO_CUR_POSITION", this.currentPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        videos = getArguments().getParcelableArrayList("KEY_VIDEO_LIST");
        // Saved state takes priority over the argument, so the selection survives recreation.
        if (savedInstanceState == null) {
            currentPosition = getArguments().getInt("KEY_VIDEO_CUR_POSITION");
        } else {
            currentPosition = savedInstanceState.getInt("KEY_VIDEO_CUR_POSITION");
        }

        // Found through the activity rather than the fragment's root view.
        recyclerView = ViewFinder.find(getActivity(), R.id.video_play_list_recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        adapter = new VideoListAdapter(getActivity(), videos, currentPosition);
        // The listener must be set before this line. A later setListener only changes the field
        // and never reaches the adapter.
        adapter.setOnVideoSelectedListener(listener);
        recyclerView.setAdapter(adapter);
        setScrollListener(scrollListener);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int pos = parent.getChildAdapterPosition(view);
                // A one-item list takes this branch, so its item gets the first-item top margin
                // and no bottom margin.
                if (pos == 0) {
                    outRect.top = getResources().getDimensionPixelOffset(R.dimen.video_list_first_item_margin_top);
                } else if (pos == parent.getAdapter().getItemCount() - 1) {
                    // The last item gets the same margin above and below it, while middle items
                    // get only the top margin.
                    outRect.top = getResources().getDimensionPixelOffset(R.dimen.video_list_item_margin_top_bottom);
                    outRect.bottom = outRect.top;
                } else {
                    outRect.top = getResources().getDimensionPixelOffset(R.dimen.video_list_item_margin_top_bottom);
                }
            }
        });
        recyclerView.scrollToPosition(currentPosition);
    }

    public void setListener(PositionListener listener) {
        this.listener = listener;
    }

    /**
     * Before onViewCreated there is no adapter, so only the field changes, and onViewCreated then
     * overwrites it from the arguments or saved state.
     */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
        if (adapter != null) {
            adapter.setSelectedIndex(currentPosition);
            recyclerView.scrollToPosition(currentPosition);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.release();
        }
        adapter = null;
        listener = null;
        // Only the listener held in the field is removed.
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        scrollListener = null;
    }
}
