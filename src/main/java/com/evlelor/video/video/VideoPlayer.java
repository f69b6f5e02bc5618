package com.evlelor.video.video;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import c.a.a.a_2;
import c.a.a.d_2;
import media.player.core.PlayerStack;
import c.a.a.g;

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
 * Player that extracts stream URLs through YoutubeExtractorManager, walks a playlist of Video
 * items and logs start, click and end events to Analytics. The state copied in j() and read back
 * in g() must stay in step when fields are added.
 */
public class VideoPlayer extends g implements YoutubeExtractorManager.ExtractCallback {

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
     * Posted with a 5 second delay; calls j() unless the player is playing
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (VideoPlayer.this.o != 2) {
                VideoPlayer.this.j();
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
     * Clearing lastVideoId makes the next e() log a start again, even for the same video id.
     */
    @Override
    public void a() {
        super.a();

        lastVideoId = null;
    }

    /**
     * Takes the error branch when there is no context, no network, ay is false, or both az and aA
     * are null or empty. Because ay is cleared on the other path, a second call always lands in
     * the error branch, so the fallback URL is tried once per extraction.
     */
    @Override
    public void b() {
        super.b();
        if (context == null || !NetworkUtils.isConnected(context) || !ay
                || (az == null || az.isEmpty()) && (aA == null || aA.isEmpty())) {
            inErrorState = true;
            W();
            s.setVisibility(View.VISIBLE);
            aa.setVisibility(View.GONE);
            return;
        }
        ay = false;
        // az is used whenever it is non-empty, otherwise aA.
        S.put(a, az != null && !az.isEmpty() ? az : aA);
        s.performClick();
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
        G.removeCallbacks(hideRunnable);
    }

    /**
     * Cancelling first keeps at most one hideRunnable pending, so each touch or click restarts the
     * 5000 ms delay.
     */
    public void scheduleHide() {
        cancelHide();
        G.postDelayed(hideRunnable, 5000);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        scheduleHide();
        return super.onTouch(view, motionEvent);
    }

    @Override
    public void onClick(View view) {
        scheduleHide();
        // In the error state, a tap on R.id.start with no URL stored for a restarts extraction
        // instead of passing the click to the superclass.
        if (inErrorState && view.getId() == R.id.start && S.get(a).isEmpty()) {
            a(a);
            return;
        }
        super.onClick(view);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        // Seek events are dropped while in the error state or while the current id has an empty
        // URL in S.
        if (!inErrorState && !S.get(a).isEmpty()) {
            super.onProgressChanged(seekBar, i, z);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (!inErrorState && !S.get(a).isEmpty()) {
            super.onStartTrackingTouch(seekBar);
            cancelHide();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (!inErrorState && !S.get(a).isEmpty()) {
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
    public void a(String videoId) {
        a = videoId;
        aa.setVisibility(View.VISIBLE);
        s.setVisibility(View.GONE);
        ax.setImageResource(R.drawable.jc_stop);
        // A null or empty id still updates the views but starts no extraction. The result arrives
        // in onExtractResult.
        if (videoId != null && !videoId.isEmpty()) {
            YoutubeExtractorManager.getInstance().startExtraction(videoId, this);
        }
        scheduleHide();
    }

    @Override
    public void e() {
        scheduleHide();
        aa.setVisibility(View.GONE);
        super.e();
        // firstPlayTime is set only on the first call and anchors the one-minute check for the
        // rate dialog in i().
        if (firstPlayTime == 0L) {
            firstPlayTime = System.currentTimeMillis();
        }
        if (lastVideoId == null || lastVideoId.isEmpty() || !lastVideoId.equals(a)) {
            lastVideoId = a;
            Analytics.get().logActionVideoStart(lastVideoId, sourceId, categoryId);
        }
    }

    /**
     * Switch playing video
     */
    public void setPlayingPosition(int position) {
        d_2.a(getContext(), a, U);
        this.playingIndex = position;
        Video video = videoList.get(this.playingIndex);
        if (videoChangeListener != null) {
            videoChangeListener.onVideoChanged(video.getTitle(), video.getPreview(), position);
        }
        if (!TextUtils.isEmpty(a) && !a.equals(video.getId())) {
            Analytics.get().logActionVideoEnd(a, (short) U, sourceId, categoryId);
        }
        a(video.getId());

        Analytics.get().logActionVideoClick(video.getId(), sourceId, categoryId);
    }

    public void setPlaylist(ArrayList<Video> videos, int pos, long categoryId, long sourceId) {
        videoList = videos;
        this.sourceId = sourceId;
        this.categoryId = categoryId;
        // S is created only once; each playlist adds its new ids, in playlist order, mapped to an
        // empty URL, and a later playlist keeps the URLs already found. Key order sets T in
        // onExtractResult.
        if (S == null) {
            S = new LinkedHashMap<String, String>();
        }
        int len = videos.size();
        for (int i = 0; i < len; i++) {
            if (!S.containsKey(videos.get(i).getId())) {
                S.put(videos.get(i).getId(), "");
            }
        }
        setPlayingPosition(pos);
    }

    @Override
    public void f() {
        super.f();
        aa.setVisibility(View.VISIBLE);
    }

    @Override
    public void g() {
        //Save attrs from old player
        VideoPlayer oldPlayer = (VideoPlayer) PlayerStack.getFullscreen();
        // Read from the old player before super.g() runs; the field of the same name on this
        // instance is not consulted.
        boolean resumeAfterSwitch = oldPlayer.resumeAfterSwitch;
        videoList = oldPlayer.videoList;
        playingIndex = oldPlayer.playingIndex;
        firstPlayTime = oldPlayer.firstPlayTime;
        sourceId = oldPlayer.sourceId;
        a = oldPlayer.a;
        lastVideoId = oldPlayer.lastVideoId;
        T = oldPlayer.T;
        ay = oldPlayer.ay;
        az = oldPlayer.az;
        aA = oldPlayer.aA;

        super.g();

        //Load the next video if resume is requested
        if (resumeAfterSwitch) {
            YoutubeExtractorManager.getInstance().release();
            h();
        }
        z.setVisibility(View.VISIBLE);
        scheduleHide();
    }

    @Override
    public void h() {
        // The next video is only loaded by g() when this flag is set, which happens only when o is
        // 2 at the time of the switch.
        if (o == 2) {
            resumeAfterSwitch = true;
        }
        d_2.a(getContext(), a, 0);
        Analytics.get().logActionVideoEnd(a, (short) 100, sourceId, categoryId);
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
        a(video.getId());
    }

    @Override
    public void i() {
        super.i();
        d_2.a(getContext(), a, U);
        Analytics.get().logActionVideoEnd(a, (short) t.getProgress(), sourceId, categoryId);
        U = 0;
        // The rate dialog needs at least 60000 ms since firstPlayTime and a current time past
        // getNextRateTime.
        if (firstPlayTime != 0L && context != null && System.currentTimeMillis() - firstPlayTime >= 60000L
                && System.currentTimeMillis() > AppSettings.getInstance(context).getNextRateTime()) {
            new RateDialog(context, false).show();
        }
        H();
        G();
        I();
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
                    // Preference order is key 22, then 18, then 36. ay is true only when 22 is
                    // present, which lets b() fall back to az or aA later.
                    String videoUrl = videoUrls.get((short) 22); //HD Quality
                    String videoUrl2 = videoUrls.get((short) 18); //SD Quality
                    String videoUrl3 = videoUrls.get((short) 36); //LD Quality
                    vPlayer.az = videoUrl2;
                    vPlayer.aA = videoUrl3;
                    vPlayer.ay = false;
                    if (videoUrl != null && !videoUrl.isEmpty()) {
                        vPlayer.ay = true;
                    } else if (videoUrl2 != null && !videoUrl2.isEmpty()) {
                        videoUrl = videoUrl2;
                    } else {
                        videoUrl = videoUrl3;
                    }
                    if (vPlayer.S != null) {
                        vPlayer.S.put(videoId, videoUrl);
                    }

                    // T becomes the index of videoId in S's insertion order. For keys [x, y, z]
                    // and videoId z, T = 2. An id not in S leaves T unchanged.
                    int position = 0;
                    for (String key : vPlayer.S.keySet()) {
                        if (key.equals(videoId)) {
                            T = position;
                            break;
                        }
                        position++;
                    }
                    vPlayer.t.setProgress(0);
                    // Only the first successful result calls a(S, T, 0) and p(). Later ones call
                    // a(T, ...) with the position saved for this id.
                    if (firstLoad) {
                        firstLoad = false;
                        vPlayer.a(vPlayer.S, T, 0);
                        vPlayer.p();
                    } else {
                        vPlayer.a(T, d_2.a(context, videoId));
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
                vPlayer.b();
            }
        } catch (Exception e) {
            return;
        }
    }

    @Override
    public void j() {
        // Acts only when o != 2 and n == 3. Any earlier view with id 33797 is removed, so the
        // content view holds one such player at a time.
        if (o != 2 && n == 3) {
            b(getContext());
            d_2.c(getContext()).setRequestedOrientation(d);
            ViewGroup viewGroup = (ViewGroup) d_2.b(getContext()).findViewById(android.R.id.content);
            View findViewById = viewGroup.findViewById(33797);
            if (findViewById != null) {
                viewGroup.removeView(findViewById);
            }
            x.removeView(a_2.b);

            try {

                VideoPlayer vPlayer = getClass().getConstructor(new Class[]{Context.class}).newInstance(new Object[]{getContext()});
                vPlayer.setId(33797);
                viewGroup.addView(vPlayer, new FrameLayout.LayoutParams(-1, -1));
                vPlayer.a(S, T, 2);
                //Copy attrs to new player
                vPlayer.videoList = videoList;// Copy play queue
                vPlayer.playingIndex = playingIndex;
                vPlayer.firstPlayTime = firstPlayTime;
                vPlayer.sourceId = sourceId;
                vPlayer.categoryId = categoryId;
                // With firstLoad false, the new player's extraction results take the a(T, ...)
                // branch.
                vPlayer.firstLoad = false;
                vPlayer.videoChangeListener = videoChangeListener;
                vPlayer.a = a;// Copy current video id
                vPlayer.lastVideoId = lastVideoId;
                vPlayer.ay = ay;
                vPlayer.az = az;
                vPlayer.aA = aA;
                vPlayer.setState(n);// Copy current state
                vPlayer.w();
                PlayerStack.setFullscreen(vPlayer);
                r();
                vPlayer.B();
                h_3 = System.currentTimeMillis();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * After this, b() always takes the error branch, and setPlaylist must run again before
     * setPlayingPosition or h().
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
