/*
 * Runs a two-pane video screen: a player fragment on the left and a list fragment on the right.
 * Both are built from the same video list, start position and extras, read from the launching
 * intent or from saved state. The activity registers itself as PositionListener on both fragments.
 * A pick in the list moves the player through onItemSelected, the player's onItemDismissed moves
 * the list highlight, and currentPosition keeps the latest value from either side. Touches and
 * list scrolling push back the player's hide timer. Lifecycle methods pause and resume the current
 * player through PlayerStack using the flag fields, and onDestroy stops all players.
 */
package com.evlelor.video.activity;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

import media.player.core.PlayerController;
import media.player.core.PlayerStack;

import com.norbelor.lib.view.ViewFinder;
import com.evlelor.video.R;
import com.evlelor.video.View.MyImageView;
import com.evlelor.video.callback.PositionListener;
import com.evlelor.video.fragment.VideoPlayFragment;
import com.evlelor.video.fragment.VideoPlayListFragment;
import com.evlelor.video.nativelib.Video;
import com.evlelor.video.util.Logger;
import com.evlelor.video.youtube.YoutubeExtractorManager;

import java.util.ArrayList;

public class VideoPlayListActivity extends AppCompatActivity implements PositionListener {

    private static final String TAG = VideoPlayListActivity.class.getName();
    
    private VideoPlayFragment videoPlayFragment;
    private VideoPlayListFragment videoListFragment;
    private ArrayList<Video> videoList;
    private int currentPosition;
    /**
     * Defaults to -1 when the key is absent from the intent or from saved state.
     */
    private long collectionId;
    private long fromSource;
    private String backgroundUrl;
    private MyImageView backgroundView;
    /**
     * Set in onPause when the current player was playing; onResume consumes and clears it, then
     * resumes whatever PlayerStack holds as current.
     */
    private boolean wasPlaying;
    /**
     * Set in onPause when the player was neither playing nor paused and all players were stopped;
     * onResume then resumes the player fragment's own player, and always clears this flag.
     */
    private boolean pendingResume;
    /**
     * True when the current player was paused at onPause; it is only read within onPause, to skip
     * stopping players.
     */
    private boolean wasStopped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.video_play_list_layout);

        // Must run before backgroundUrl or videoList is read below, since it fills them from the
        // intent on first launch or from the bundle on recreation.
        initData(savedInstanceState);

        backgroundView = (MyImageView) ViewFinder.findView(this, R.id.video_play_activity_background);

        // A null or empty URL sets the bg1 drawable directly; otherwise bg1 is passed to loadImage
        // together with the URL.
        if (null != backgroundUrl && !backgroundUrl.isEmpty()) {
            backgroundView.loadImage(backgroundUrl, 0, R.drawable.bg1);
        } else {
            backgroundView.setBackgroundResource(R.drawable.bg1);
        }

        Logger.debug(TAG , "mVideoList == null ？" + (videoList == null));

        // On recreation the fragment manager has already restored both fragments, so they are
        // found by the same tags used when they were added below.
        if (savedInstanceState != null) {
            videoPlayFragment = (VideoPlayFragment) getFragmentManager().findFragmentByTag("VideoPlayFragment");
            videoListFragment = (VideoPlayListFragment) getFragmentManager().findFragmentByTag("VerticalVideoListFragment");
        }

        // Also covers a recreation where the tag lookup returns null.
        if (videoPlayFragment == null) {
            videoPlayFragment = VideoPlayFragment.newInstance(videoList, currentPosition, collectionId,fromSource);
        }
        // Listeners are set on every onCreate, whether the fragment was just created or restored,
        // so a restored fragment reports to this activity instance.
        videoPlayFragment.setListener(this);


        if (videoListFragment == null) {
            videoListFragment = VideoPlayListFragment.newInstance(videoList, currentPosition);
        }
        // Any scroll state change or scroll delta in the list counts as user activity and delays
        // hiding the player controls.
        videoListFragment.setScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                resetHideTimer();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                resetHideTimer();
            }
        });
        videoListFragment.setListener(this);

        // Fragments are added only on first creation; after recreation the manager attaches the
        // restored ones itself.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(R.id.left_fragment_view_group, videoPlayFragment, "VideoPlayFragment");
            ft.add(R.id.right_fragment_view_group, videoListFragment, "VerticalVideoListFragment");
            ft.commit();
        }
    }

    /**
     * Both sources use the keys that onSaveInstanceState writes, with the same defaults: position
     * 0, collection -1 and source 0.
     */
    private void initData(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            Logger.debug(TAG , "initData savedInstanceState null");
            videoList = getIntent().getParcelableArrayListExtra("KEY_VIDEO_LIST");
            currentPosition = getIntent().getIntExtra("KEY_VIDEO_CUR_POSITION" , 0);
            collectionId = getIntent().getLongExtra("KEY_VIDEO_COLLECTION_ID",-1);
            backgroundUrl = getIntent().getStringExtra("KEY_VIDEO_BACKGROUND");
            fromSource = getIntent().getLongExtra("KEY_VIDEO_FROM", 0);
        } else {
            Logger.debug(TAG , "initData savedInstanceState  not null");
            videoList = savedInstanceState.getParcelableArrayList("KEY_VIDEO_LIST");
            currentPosition = savedInstanceState.getInt("KEY_VIDEO_CUR_POSITION", 0);
            collectionId = savedInstanceState.getLong("KEY_VIDEO_COLLECTION_ID", -1);
            backgroundUrl=savedInstanceState.getString("KEY_VIDEO_BACKGROUND");
            fromSource = savedInstanceState.getLong("KEY_VIDEO_FROM", 0);
            Logger.debug(TAG, "onSaveInstanceState : listSize : "+videoList.size() + " , position : "+currentPosition +
                    " , mCollectionId : " + collectionId+" , mBackgroundUrl : " +backgroundUrl + " , mFrom : "+fromSource);
        }

        // A position of -1 from either source is clamped to 0, so a caller passing -1 starts at
        // the first video.
        if (currentPosition == -1) {
            currentPosition = 0;
        }
    }

    /**
     * Does nothing until the player fragment has a player, so early touches and scrolls are
     * ignored.
     */
    private void resetHideTimer() {
        if (videoPlayFragment != null && videoPlayFragment.getPlayer() != null) {
            videoPlayFragment.getPlayer().scheduleHide();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hide timer is reset before default handling, and the super result is returned
        // unchanged.
        resetHideTimer();
        return super.onTouchEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // wasPlaying takes priority over pendingResume; whichever branch runs, pendingResume is
        // cleared below, so a later onResume does not resume again.
        if (wasPlaying) {
            wasPlaying = false;
            // The current player is looked up again here, so the one resumed is whatever is
            // current now, which need not be the one paused in onPause.
            if(PlayerStack.getCurrent() != null){
                PlayerStack.getCurrent().resume();
            } 
        } else {
            if (pendingResume && videoPlayFragment != null && videoPlayFragment.getPlayer() != null) {
                videoPlayFragment.getPlayer().resume();
            }
        }
        pendingResume = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        PlayerController current = PlayerStack.getCurrent();
        if (current != null) {
            // Playing pauses the current player and resumes it in onResume. Paused leaves it
            // alone. Any other state stops every player and sets pendingResume. With no current
            // player, all flags keep their values.
            wasPlaying = current.state == PlayerController.STATE_PLAYING;
            wasStopped = current.state == PlayerController.STATE_PAUSE;
            if (wasPlaying) {
                PlayerStack.getCurrent().pause();
            } else if (!wasStopped) {
                pendingResume = true;
                PlayerController.stopAll();
            }
        }
    }

    /**
     * Called by the list fragment: stores the position and forwards it so the player fragment
     * switches video.
     */
    @Override
    public void onItemSelected(int position) {
        currentPosition = position;
        if (videoPlayFragment != null) {
            videoPlayFragment.setCurrentPosition(position);
        }
    }

    @Override
    public void onBackPressed() {
        // PlayerController gets the first chance to consume back. If it does not, a view with id
        // 33797 in the hierarchy also swallows the press, and only otherwise does default back
        // handling run.
        if (!PlayerController.handleBackPressed()) {
            if (ViewFinder.findView(this, 33797) != null) {
                return;
            }
            super.onBackPressed();
        }
    }

    /**
     * The reverse direction: the player fragment reports a new position and the list fragment's
     * highlight follows it.
     */
    @Override
    public void onItemDismissed(int position) {
        currentPosition = position;
        if (videoListFragment != null) {
            videoListFragment.setCurrentPosition(position);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the same five keys initData reads, so a recreated activity rebuilds both
        // fragments from currentPosition as last updated by either callback.
        outState.putParcelableArrayList("KEY_VIDEO_LIST", videoList);
        outState.putInt("KEY_VIDEO_CUR_POSITION", currentPosition);
        outState.putLong("KEY_VIDEO_COLLECTION_ID",collectionId);
        outState.putString("KEY_VIDEO_BACKGROUND" , backgroundUrl);
        outState.putLong("KEY_VIDEO_FROM",fromSource);
        Logger.debug(TAG , "onSaveInstanceState : listSize : "+videoList.size() + " , position : "+currentPosition +
                " , mCollectionId : " + collectionId+" , mBackgroundUrl : " +backgroundUrl + " , mFrom : "+fromSource);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the YouTube extractor singleton and stops every player once the base class has
        // torn down.
        YoutubeExtractorManager.getInstance().release();
        PlayerController.stopAll();
    }
}
