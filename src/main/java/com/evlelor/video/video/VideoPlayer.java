package com.evlelor.video.video;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import media.player.core.MediaManager;
import media.player.core.PlayerStack;
import media.player.core.PlayerUtils;
import media.player.core.PlayerWithControls;

import com.norbelor.lib.net.NetworkUtils;
import com.evlelor.video.R;
import com.evlelor.video.dialog.RateDialog;
import com.evlelor.video.nativelib.Analytics;
import com.evlelor.video.nativelib.Video;
import com.evlelor.video.settings.AppSettings;
import com.evlelor.video.util.Logger;
import com.evlelor.video.youtube.YoutubeExtractorManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Player that extracts stream URLs through YoutubeExtractorManager, walks a playlist of Video items
 * and logs start, click and end events to Analytics. The state copied in startFullscreen() and read
 * back in restoreFromFullscreen() must stay in step when fields are added.
 */
public class VideoPlayer extends PlayerWithControls implements YoutubeExtractorManager.ExtractCallback {

    private long categoryId;
    private boolean firstLoad = true;
    private boolean inErrorState;
    /**
     * Id of the last video whose start was logged
     */
    private String lastVideoId;
    /**
     * Notified when the playing video changes
     */
    private VideoChangeListener videoChangeListener;
    private long sourceId;
    private boolean resumeAfterSwitch;
    private long firstPlayTime;
    /**
     * List of videos in this player (this determines which videos will be available in playlist)
     */
    private ArrayList<Video> videoList;
    private WeakReference<VideoPlayer> playerRef;
    private Context context;
    private int playingIndex;
    /**
     * Posted with a 5 second delay; calls startFullscreen() unless the player is fullscreen
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (VideoPlayer.this.screen != SCREEN_FULLSCREEN) {
                VideoPlayer.this.startFullscreen();
            }
        }
    };

    public VideoPlayer(Context context) {
        super(context);
        this.context = context;
        resetViews();
    }

    public VideoPlayer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        resetViews();
    }

    /**
     * Clearing lastVideoId makes the next showPlaying() log a start again, even for the same video
     * id.
     */
    @Override
    public void showNormal() {
        super.showNormal();

        lastVideoId = null;
    }

    /**
     * Takes the error branch when there is no context, no network, fallbackAvailable is false, or
     * both sdUrl and ldUrl are null or empty. Because fallbackAvailable is cleared on the other
     * path, a second call always lands in the error branch, so the fallback URL is tried once per
     * extraction.
     */
    @Override
    public void showError() {
        super.showError();
        if (context == null || !NetworkUtils.isConnected(context) || !fallbackAvailable
                || (sdUrl == null || sdUrl.isEmpty()) && (ldUrl == null || ldUrl.isEmpty())) {
            inErrorState = true;
            showStopIcon();
            startButton.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            return;
        }
        fallbackAvailable = false;
        // sdUrl is used whenever it is non-empty, otherwise ldUrl.
        urlMap.put(playingVideoId, sdUrl != null && !sdUrl.isEmpty() ? sdUrl : ldUrl);
        startButton.performClick();
    }

    /**
     * Set the listener notified when the playing video changes
     *
     * @param videoChangeListener listener, or null to remove it
     */
    public void setVideoChangeListener(VideoChangeListener videoChangeListener) {
        this.videoChangeListener = videoChangeListener;
    }

    public void cancelHide() {
        handler.removeCallbacks(hideRunnable);
    }

    /**
     * Cancelling first keeps at most one hideRunnable pending, so each touch or click restarts the
     * 5000 ms delay.
     */
    public void scheduleHide() {
        cancelHide();
        handler.postDelayed(hideRunnable, 5000);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        scheduleHide();
        return super.onTouch(view, motionEvent);
    }

    @Override
    public void onClick(View view) {
        scheduleHide();
        // In the error state, a tap on R.id.start with no URL stored for the playing id restarts
        // extraction instead of passing the click to the superclass.
        if (inErrorState && view.getId() == R.id.start && urlMap.get(playingVideoId).isEmpty()) {
            loadVideo(playingVideoId);
            return;
        }
        super.onClick(view);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Seek events are dropped while in the error state or while the current id has an empty
        // URL in urlMap.
        if (!inErrorState && !urlMap.get(playingVideoId).isEmpty()) {
            super.onProgressChanged(seekBar, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (!inErrorState && !urlMap.get(playingVideoId).isEmpty()) {
            super.onStartTrackingTouch(seekBar);
            cancelHide();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (!inErrorState && !urlMap.get(playingVideoId).isEmpty()) {
            super.onStopTrackingTouch(seekBar);
            scheduleHide();
        }
    }

    /**
     * playerRef must point at this instance, because onExtractResult does nothing when it yields
     * null.
     */
    private void resetViews() {
        ae.setVisibility(View.GONE);
        ai.setVisibility(View.GONE);
        u.setVisibility(View.GONE);
        if (playerRef != null && playerRef.get() != null) {
            playerRef.clear();
        }
        playerRef = new WeakReference<>(this);
    }

    @Override
    public void loadVideo(String videoId) {
        playingVideoId = videoId;
        loadingView.setVisibility(View.VISIBLE);
        startButton.setVisibility(View.GONE);
        showStopIcon();
        // A null or empty id still updates the views but starts no extraction. The result arrives
        // in onExtractResult.
        if (videoId != null && !videoId.isEmpty()) {
            YoutubeExtractorManager.getInstance().startExtraction(videoId, this);
        }
        scheduleHide();
    }

    @Override
    public void showPlaying() {
        scheduleHide();
        loadingView.setVisibility(View.GONE);
        super.showPlaying();
        // firstPlayTime is set only on the first call and anchors the one-minute check for the
        // rate dialog in showComplete().
        if (firstPlayTime == 0L) {
            firstPlayTime = System.currentTimeMillis();
        }
        if (lastVideoId == null || lastVideoId.isEmpty() || !lastVideoId.equals(playingVideoId)) {
            lastVideoId = playingVideoId;
            Analytics.get().logActionVideoStart(lastVideoId, sourceId, categoryId);
        }
    }

    /**
     * Switch playing video
     */
    public void setPlayingPosition(int position) {
        PlayerUtils.saveProgress(getContext(), playingVideoId, progressPercent);
        this.playingIndex = position;
        Video video = videoList.get(this.playingIndex);
        if (videoChangeListener != null) {
            videoChangeListener.onVideoChanged(video.getTitle(), video.getPreview(), position);
        }
        if (!TextUtils.isEmpty(playingVideoId) && !playingVideoId.equals(video.getId())) {
            Analytics.get().logActionVideoEnd(playingVideoId, (short) progressPercent, sourceId, categoryId);
        }
        loadVideo(video.getId());

        Analytics.get().logActionVideoClick(video.getId(), sourceId, categoryId);
    }

    public void setPlaylist(ArrayList<Video> videos, int pos, long categoryId, long sourceId) {
        videoList = videos;
        this.sourceId = sourceId;
        this.categoryId = categoryId;
        // urlMap is created only once; each playlist adds its new ids, in playlist order, mapped to
        // an empty URL, and a later playlist keeps the URLs already found. Key order sets
        // urlMapIndex in onExtractResult.
        if (urlMap == null) {
            urlMap = new LinkedHashMap<String, String>();
        }
        int len = videos.size();
        for (int i = 0; i < len; i++) {
            if (!urlMap.containsKey(videos.get(i).getId())) {
                urlMap.put(videos.get(i).getId(), "");
            }
        }
        setPlayingPosition(pos);
    }

    @Override
    public void showPreparing() {
        super.showPreparing();
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void restoreFromFullscreen() {
        //Save attrs from old player
        VideoPlayer oldPlayer = (VideoPlayer) PlayerStack.getFullscreen();
        // Read from the old player before super.restoreFromFullscreen() runs; the field of the same
        // name on this instance is not consulted.
        boolean resumeAfterSwitch = oldPlayer.resumeAfterSwitch;
        videoList = oldPlayer.videoList;
        playingIndex = oldPlayer.playingIndex;
        firstPlayTime = oldPlayer.firstPlayTime;
        sourceId = oldPlayer.sourceId;
        playingVideoId = oldPlayer.playingVideoId;
        lastVideoId = oldPlayer.lastVideoId;
        urlMapIndex = oldPlayer.urlMapIndex;
        fallbackAvailable = oldPlayer.fallbackAvailable;
        sdUrl = oldPlayer.sdUrl;
        ldUrl = oldPlayer.ldUrl;

        super.restoreFromFullscreen();

        //Load the next video if resume is requested
        if (resumeAfterSwitch) {
            YoutubeExtractorManager.getInstance().release();
            playNext();
        }
        bottomBar.setVisibility(View.VISIBLE);
        scheduleHide();
    }

    @Override
    public void playNext() {
        // The next video is only loaded by restoreFromFullscreen() when this flag is set, which
        // happens only when the player is fullscreen at the time of the switch.
        if (screen == SCREEN_FULLSCREEN) {
            resumeAfterSwitch = true;
        }
        PlayerUtils.saveProgress(getContext(), playingVideoId, 0);
        Analytics.get().logActionVideoEnd(playingVideoId, (short) 100, sourceId, categoryId);
        // Wraps to the first video. With 3 videos at index 2, ++ gives 3 and 3 % 3 = 0 selects the
        // first; playingIndex is then reset to 0.
        Video video = videoList.get(++playingIndex % videoList.size());
        if (playingIndex >= videoList.size()) {
            playingIndex = 0;
        }
        Runtime.getRuntime().gc();
        if (videoChangeListener != null) {
            videoChangeListener.onVideoChanged(video.getTitle(), video.getPreview(), playingIndex);
        }
        loadVideo(video.getId());
    }

    @Override
    public void showComplete() {
        super.showComplete();
        PlayerUtils.saveProgress(getContext(), playingVideoId, progressPercent);
        Analytics.get().logActionVideoEnd(playingVideoId, (short) progressBar.getProgress(), sourceId, categoryId);
        progressPercent = 0;
        // The rate dialog needs at least 60000 ms since firstPlayTime and a current time past
        // getNextRateTime.
        if (firstPlayTime != 0L && context != null && System.currentTimeMillis() - firstPlayTime >= 60000L
                && System.currentTimeMillis() > AppSettings.getInstance(context).getNextRateTime()) {
            new RateDialog(context, false).show();
        }
        cancelProgressTimer();
        resetProgress();
        showBottomBar();
    }

    /**
     * Any exception here is swallowed, so a failed or partial result leaves the player as it was.
     */
    @Override
    public void onExtractResult(String videoId, boolean success, HashMap<Short, String> videoUrls) {
        try {
            VideoPlayer vPlayer = null;
            if (playerRef != null) {
                vPlayer = playerRef.get();
            }
            if (vPlayer != null) {
                if (success) {
                    resumeAfterSwitch = false;
                    // Preference order is key 22, then 18, then 36. fallbackAvailable is true only
                    // when 22 is present, which lets showError() fall back to sdUrl or ldUrl later.
                    String videoUrl = videoUrls.get((short) 22); //HD Quality
                    String sdVideoUrl = videoUrls.get((short) 18); //SD Quality
                    String ldVideoUrl = videoUrls.get((short) 36); //LD Quality
                    vPlayer.sdUrl = sdVideoUrl;
                    vPlayer.ldUrl = ldVideoUrl;
                    vPlayer.fallbackAvailable = false;
                    if (videoUrl != null && !videoUrl.isEmpty()) {
                        vPlayer.fallbackAvailable = true;
                    } else if (sdVideoUrl != null && !sdVideoUrl.isEmpty()) {
                        videoUrl = sdVideoUrl;
                    } else {
                        videoUrl = ldVideoUrl;
                    }
                    if (vPlayer.urlMap != null) {
                        vPlayer.urlMap.put(videoId, videoUrl);
                    }

                    // urlMapIndex becomes the index of videoId in urlMap's insertion order. For
                    // keys [x, y, z] and videoId z, urlMapIndex = 2. An id not in urlMap leaves
                    // urlMapIndex unchanged.
                    int position = 0;
                    for (String key : vPlayer.urlMap.keySet()) {
                        if (key.equals(videoId)) {
                            urlMapIndex = position;
                            break;
                        }
                        position++;
                    }
                    vPlayer.progressBar.setProgress(0);
                    // Only the first successful result calls setUpUrls(urlMap, urlMapIndex,
                    // SCREEN_NORMAL) and startVideo(). Later ones call playAt(urlMapIndex, ...)
                    // with the position saved for this id.
                    if (firstLoad) {
                        firstLoad = false;
                        vPlayer.setUpUrls(vPlayer.urlMap, urlMapIndex, SCREEN_NORMAL);
                        vPlayer.startVideo();
                    } else {
                        vPlayer.playAt(urlMapIndex, PlayerUtils.getSavedProgress(context, videoId));
                    }
                    inErrorState = false;
                    Logger.debug("videoUrl",
                            "720 = " + videoUrls.get((short) 22));
                    Logger.debug("videoUrl",
                            "360 = " + videoUrls.get((short) 18));
                    Logger.debug("videoUrl",
                            "240 = " + videoUrls.get((short) 36));
                    return;
                }
                Logger.debug("JieCaoVideoPlayer", "StateError  ");
                vPlayer.showError();
            }
        } catch (Exception e) {
            return;
        }
    }

    @Override
    public void startFullscreen() {
        // Acts only when the player is not fullscreen and is playing. Any earlier view with id
        // 33797 is removed, so the content view holds one such player at a time.
        if (screen != SCREEN_FULLSCREEN && state == STATE_PLAYING) {
            hideStatusBar(getContext());
            PlayerUtils.getActivity(getContext()).setRequestedOrientation(fullscreenOrientation);
            ViewGroup viewGroup = (ViewGroup) PlayerUtils.getActivity(getContext()).findViewById(android.R.id.content);
            View findViewById = viewGroup.findViewById(33797);
            if (findViewById != null) {
                viewGroup.removeView(findViewById);
            }
            displayContainer.removeView(MediaManager.displayView);

            try {

                VideoPlayer vPlayer = getClass().getConstructor(Context.class).newInstance(getContext());
                vPlayer.setId(33797);
                viewGroup.addView(vPlayer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                vPlayer.setUpUrls(urlMap, urlMapIndex, SCREEN_FULLSCREEN);
                //Copy attrs to new player
                vPlayer.videoList = videoList;// Copy play queue
                vPlayer.playingIndex = playingIndex;
                vPlayer.firstPlayTime = firstPlayTime;
                vPlayer.sourceId = sourceId;
                vPlayer.categoryId = categoryId;
                // With firstLoad false, the new player's extraction results take the
                // playAt(urlMapIndex, ...) branch.
                vPlayer.firstLoad = false;
                vPlayer.videoChangeListener = videoChangeListener;
                vPlayer.playingVideoId = playingVideoId;// Copy current video id
                vPlayer.lastVideoId = lastVideoId;
                vPlayer.fallbackAvailable = fallbackAvailable;
                vPlayer.sdUrl = sdUrl;
                vPlayer.ldUrl = ldUrl;
                vPlayer.setState(state);// Copy current state
                vPlayer.attachDisplay();
                PlayerStack.setFullscreen(vPlayer);
                pauseProgressTimer();
                vPlayer.startProgressTimer();
                fullscreenEnteredTime = System.currentTimeMillis();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * After this, showError() always takes the error branch, and setPlaylist must run again
     * before setPlayingPosition or playNext().
     */
    public void releaseReferences() {
        context = null;
        videoChangeListener = null;
        videoList = null;
    }

    /**
     * Notified when the playing video changes
     */
    public interface VideoChangeListener {

        void onVideoChanged(String title, String imageUrl, int position);
    }
}
