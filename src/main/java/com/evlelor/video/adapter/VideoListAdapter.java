/*
 * Shows a list of videos as thumbnail-and-title rows, with one row highlighted as selected.
 * Clicking a row reports its position to the PositionListener and moves the highlight; the host
 * can also move it through setSelectedIndex. Each row's position travels through its root view's
 * tag, which is set on every bind. release drops the list and the listener.
 */
package com.evlelor.video.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norbelor.lib.view.ViewFinder;
import com.evlelor.video.R;
import com.evlelor.video.View.MyImageView;
import com.evlelor.video.callback.PositionListener;
import com.evlelor.video.nativelib.Video;

import java.util.ArrayList;

public class VideoListAdapter extends RecyclerView.Adapter {
    private static final String TAG = VideoListAdapter.class.getName();

    private Activity activity;
    private ArrayList<Video> videos;
    /**
     * Index into videos of the highlighted row; a value outside the list highlights no row.
     */
    private int selectedIndex;
    private PositionListener listener;

    public VideoListAdapter(Activity activity, ArrayList<Video> videos, int selectedIndex) {
        this.activity = activity;
        this.videos = videos;
        this.selectedIndex = selectedIndex;
    }

    /**
     * Redraws all rows only when the value changes, since both the old row and the new row need
     * restyling.
     */
    public void setSelectedIndex(int pos) {
        if (selectedIndex != pos) {
            selectedIndex = pos;
            notifyDataSetChanged();
        }
    }

    public void setOnVideoSelectedListener(PositionListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(activity).inflate(R.layout.video_list_item_layout, parent, false);
        return new VideoViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final VideoViewHolder videoHolder = (VideoViewHolder) holder;
        videoHolder.bind(position, selectedIndex == position);
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, which is the state after release.
        return videos == null ? 0 : videos.size();
    }

    public void release() {
        videos = null;
        listener = null;
    }

    private class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View itemRoot;
        private MyImageView thumbnail;
        private TextView titleView;

        public VideoViewHolder(View v) {
            super(v);
            itemRoot = ViewFinder.findView(v, R.id.video_list_item_root_view);
            itemRoot.setOnClickListener(this);
            thumbnail = (MyImageView) ViewFinder.findView(v, R.id.video_list_item_image_view);
            titleView = (TextView) ViewFinder.findView(v, R.id.video_list_item_text_view);
        }

        /**
         * Styling is set in both branches because holders are recycled; otherwise a recycled row
         * could keep the selected look.
         */
        public void bind(int position, boolean selected) {
            // The tag carries the bound position to onClick.
            itemRoot.setTag(position);
            if (selected) {
                itemRoot.setBackgroundResource(R.drawable.video_item_playing_shape);
                titleView.setTextColor(activity.getResources().getColor(android.R.color.white));
            } else {
                itemRoot.setBackgroundResource(R.drawable.video_item_def_shape);
                titleView.setTextColor(activity.getResources().getColor(R.color.color_FF4A4A4A));
            }

            Video video = videos.get(position);
            thumbnail.loadImage(video.getPreview());
            titleView.setText(video.getTitle());
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.video_list_item_root_view:
                    int position = (Integer) v.getTag();
                    // Clicking the row that is already selected does nothing. Otherwise the
                    // listener is told first and then the highlight moves; e.g. tapping row 3
                    // while row 1 is selected calls onItemSelected(3) and redraws every row.
                    if (listener != null && selectedIndex != position) {
                        listener.onItemSelected(position);
                        setSelectedIndex(position);
                    }
                    break;
            }
        }
    }
}
