// Stand-in for the video player library (not served here): one android.media.MediaPlayer shared by the players, their states, screens and progress.
package media.player.core;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A player: plays the URL at an index of its id-to-URL map on the shared MediaPlayer, reports its
 * state changes and its progress (percent) to the hooks below, and keeps its screen (normal or
 * fullscreen). The MediaPlayer's events go to the current player of PlayerStack.
 */
public class PlayerController extends FrameLayout {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSE = 5;
    public static final int STATE_COMPLETE = 6;
    public static final int STATE_ERROR = 7;
    public static final int SCREEN_NORMAL = 0;
    public static final int SCREEN_FULLSCREEN = 2;

    private static MediaPlayer mediaPlayer;

    public int state = STATE_NORMAL;
    public int screen = SCREEN_NORMAL;
    protected LinkedHashMap<String, String> urls;
    protected int urlIndex;
    private int seekPercent;
    protected final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            if (state == STATE_PLAYING && mediaPlayer != null && mediaPlayer.getDuration() > 0) {
                onProgress(mediaPlayer.getCurrentPosition() * 100 / mediaPlayer.getDuration());
            }
            handler.postDelayed(this, 300);
        }
    };

    public PlayerController(Context context) {
        super(context);
    }

    public PlayerController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUp(LinkedHashMap<String, String> urls, int index, int screen) {
        this.urls = urls;
        this.urlIndex = index;
        this.screen = screen;
    }

    public String currentUrl() {
        return urls == null || urlIndex >= urls.size() ? null : new ArrayList<>(urls.values()).get(urlIndex);
    }

    /**
     * Plays the URL at index from seekPercent of its length.
     */
    public void play(int index, int seekPercent) {
        urlIndex = index;
        this.seekPercent = seekPercent;
        if (screen == SCREEN_NORMAL) {
            PlayerStack.setFirst(this);
        }
        releaseMediaPlayer();
        mediaPlayer = new MediaPlayer();
        MediaEvents events = new MediaEvents();
        mediaPlayer.setOnPreparedListener(events);
        mediaPlayer.setOnCompletionListener(events);
        mediaPlayer.setOnErrorListener(events);
        setState(STATE_PREPARING);
        try {
            mediaPlayer.setDataSource(currentUrl());
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            setState(STATE_ERROR);
        }
    }

    public void pause() {
        if (state == STATE_PLAYING && mediaPlayer != null) {
            mediaPlayer.pause();
            setState(STATE_PAUSE);
        }
    }

    /**
     * Goes on after a pause, or plays again what a stop ended.
     */
    public void resume() {
        if (state == STATE_PAUSE && mediaPlayer != null) {
            mediaPlayer.start();
            setState(STATE_PLAYING);
        } else if (state == STATE_NORMAL && currentUrl() != null && !currentUrl().isEmpty()) {
            play(urlIndex, 0);
        }
    }

    public void setState(int state) {
        this.state = state;
        switch (state) {
            case STATE_NORMAL:
                onStateNormal();
                break;
            case STATE_PREPARING:
                onStatePreparing();
                break;
            case STATE_PLAYING:
                onStatePlaying();
                break;
            case STATE_PAUSE:
                onStatePause();
                break;
            case STATE_COMPLETE:
                onStateComplete();
                break;
            case STATE_ERROR:
                onStateError();
                break;
        }
    }

    public void startProgress() {
        handler.removeCallbacks(progressTicker);
        handler.post(progressTicker);
    }

    public void stopProgress() {
        handler.removeCallbacks(progressTicker);
    }

    protected void onStateNormal() {
    }

    protected void onStatePreparing() {
    }

    protected void onStatePlaying() {
    }

    protected void onStatePause() {
    }

    protected void onStateComplete() {
    }

    protected void onStateError() {
    }

    /**
     * After the complete state: what plays next.
     */
    protected void onCompletion() {
    }

    protected void onProgress(int percent) {
    }

    /**
     * On the player in the layout, when back leaves fullscreen: takes over from the fullscreen
     * player, which is still PlayerStack's fullscreen one when this runs.
     */
    protected void onBackFromFullscreen() {
        PlayerController fullscreenPlayer = PlayerStack.getFullscreen();
        PlayerStack.setFullscreen(null);
        fullscreenPlayer.stopProgress();
        ViewParent parent = fullscreenPlayer.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(fullscreenPlayer);
        }
        urls = fullscreenPlayer.urls;
        urlIndex = fullscreenPlayer.urlIndex;
        setState(fullscreenPlayer.state);
        startProgress();
    }

    /**
     * Back leaves fullscreen when a fullscreen player is shown; false when there is none.
     */
    public static boolean handleBackPressed() {
        if (PlayerStack.getFullscreen() == null || PlayerStack.getFirst() == null) {
            return false;
        }
        PlayerStack.getFirst().onBackFromFullscreen();
        return true;
    }

    /**
     * Stops playback and puts every player back to its normal state.
     */
    public static void stopAll() {
        releaseMediaPlayer();
        for (PlayerController player : new PlayerController[]{PlayerStack.getFullscreen(), PlayerStack.getFirst()}) {
            if (player != null) {
                player.stopProgress();
                player.setState(STATE_NORMAL);
            }
        }
        PlayerStack.setFullscreen(null);
        PlayerStack.setFirst(null);
    }

    private static void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private static class MediaEvents implements MediaPlayer.OnPreparedListener,
            MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
        @Override
        public void onPrepared(MediaPlayer mp) {
            PlayerController player = PlayerStack.getCurrent();
            if (player == null || mp != mediaPlayer) {
                return;
            }
            if (player.seekPercent > 0) {
                mp.seekTo(mp.getDuration() * player.seekPercent / 100);
            }
            mp.start();
            player.setState(STATE_PLAYING);
            player.startProgress();
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            PlayerController player = PlayerStack.getCurrent();
            if (player != null && mp == mediaPlayer) {
                player.stopProgress();
                player.onProgress(100);
                player.setState(STATE_COMPLETE);
                player.onCompletion();
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            PlayerController player = PlayerStack.getCurrent();
            if (player != null && mp == mediaPlayer) {
                player.stopProgress();
                player.setState(STATE_ERROR);
            }
            return true;
        }
    }
}
