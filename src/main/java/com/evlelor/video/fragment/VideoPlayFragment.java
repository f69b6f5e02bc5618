/*
 * Hosts the video player screen. It reads a video list, a start position, a collection id and a
 * source value from its arguments and hands them to a VideoPlayer found in the activity layout.
 * When the player switches videos, onVideoChanged updates the title, the preview image and the
 * stored position, then passes the new position to an optional PositionListener. The stored
 * position survives recreation through saved state, and onDestroy releases the player's
 * references.
 */
package com.evlelor.video.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norbelor.lib.view.ViewFinder;
import com.evlelor.video.R;
import com.evlelor.video.View.MyImageView;
import com.evlelor.video.callback.PositionListener;
import com.evlelor.video.nativelib.Video;
import com.evlelor.video.util.Logger;
import com.evlelor.video.video.VideoPlayer;

import java.util.ArrayList;

public class VideoPlayFragment extends Fragment implements View.OnClickListener, VideoPlayer.VideoChangeListener {

    private VideoPlayer player;

    private ArrayList<Video> videos;
    private int currentPosition;
    private long fromSource;
    private MyImageView headerImage;
    private TextView titleView;
    private PositionListener listener;
    private static final String TAG = VideoPlayFragment.class.getName();

    private long collectionId;

    public static VideoPlayFragment newInstance(ArrayList<Video> videoList, int curPosition, long collectionId, long from) {
        VideoPlayFragment fragment = new VideoPlayFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("KEY_VIDEO_LIST", videoList);
        args.putInt("KEY_VIDEO_CUR_POSITION", curPosition);
        args.putLong("KEY_VIDEO_COLLECTION_ID", collectionId);
        args.putLong("KEY_VIDEO_FROM", from);
        fragment.setArguments(args);
        // A null list fails here on size(), before the fragment is returned.
        Logger.debug("VideoPlayListActivity", "mVideoList size : " + videoList.size() + " , mCurPosition : "
                + curPosition + " , collectionId : " + collectionId + " , from : " + from);
        return fragment;
    }

    public void setListener(PositionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.video_play_fragment_layout, container, false);
        return root;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the position prefers saved state, because it changes during playback while the
        // argument holds just the starting value.
        videos = getArguments().getParcelableArrayList("KEY_VIDEO_LIST");
        if (savedInstanceState == null) {
            currentPosition = getArguments().getInt("KEY_VIDEO_CUR_POSITION");
        } else {
            currentPosition = savedInstanceState.getInt("KEY_VIDEO_CUR_POSITION");
        }
        collectionId = getArguments().getLong("KEY_VIDEO_COLLECTION_ID");

        fromSource = getArguments().getLong("KEY_VIDEO_FROM");

        // These views are looked up through the activity rather than the fragment's root view, so
        // they are found anywhere in the activity layout.
        headerImage = ViewFinder.find(getActivity(), R.id.header_back_image_view);
        ViewFinder.find(getActivity(), R.id.back).setOnClickListener(this);
        titleView = ViewFinder.find(getActivity(), R.id.activity_title);
        player = ViewFinder.find(getActivity(), R.id.video_play_view);
        // currentPosition must be a valid index into videos, or get throws an
        // IndexOutOfBoundsException.
        Glide.with(getActivity()).load(videos.get(currentPosition).getPreview())
                .placeholder(R.drawable.def_load_icon_bg)
                .into(player.previewImageView);
        player.setVideoChangeListener(this);

        //here to set parameters
        player.setPlaylist(videos, currentPosition, collectionId, fromSource);
    }

    /**
     * player is set only between onViewCreated and onDestroy, so calling this outside that window
     * throws a NullPointerException.
     */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
        player.setPlayingPosition(this.currentPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("KEY_VIDEO_CUR_POSITION", this.currentPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onVideoChanged(String title, String preview, int position) {
        // Kept, so saved state restores the video playing now, also after the player moved on.
        currentPosition = position;
        titleView.setText(title);
        Glide.with(getActivity()).load(preview)
                .placeholder(R.drawable.def_load_icon_bg)
                .into(player.previewImageView);
        // The listener is optional and can be set at any time, because it is read only when a
        // switch arrives.
        if (listener != null) {
            listener.onItemDismissed(position);
        }
    }

    public VideoPlayer getPlayer() {
        return player;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            // The player is released and both references are cleared, so the destroyed fragment
            // holds neither the player nor the listener.
            player.releaseReferences();
        }
        player = null;
        listener = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Back closes the whole hosting activity, not just this fragment.
                getActivity().finish();
                break;
        }
    }
}
