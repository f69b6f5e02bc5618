// Stand-in for the video player library (not served here): the player with controls that the app's player extends.
package media.player.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evlelor.video.R;

import java.util.LinkedHashMap;

/**
 * The player with controls: a display, a preview image, a loading spinner, a start button (id
 * start) and a progress bar. urlMap maps video ids to URLs, in playlist order.
 */
public class PlayerWithControls extends PlayerController implements View.OnClickListener, View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener {
    public String playingVideoId;
    public int fullscreenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    public LinkedHashMap<String, String> urlMap;
    public int urlMapIndex;
    public int progressPercent;
    public boolean fallbackAvailable;
    public String sdUrl;
    public String ldUrl;
    public long fullscreenEnteredTime;
    public ViewGroup displayContainer;
    public ImageView previewImageView;
    public View loadingView;
    public ImageView startButton;
    public SeekBar progressBar;
    public View bottomBar;
    public View ae;
    public View ai;
    public View u;

    public PlayerWithControls(Context context) {
        this(context, null);
    }

    public PlayerWithControls(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        displayContainer = new FrameLayout(context);
        addView(displayContainer, new LayoutParams(-1, -1));
        previewImageView = new ImageView(context);
        previewImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(previewImageView, new LayoutParams(-1, -1));
        loadingView = new ProgressBar(context);
        addView(loadingView, new LayoutParams(-2, -2, Gravity.CENTER));
        startButton = new ImageView(context);
        startButton.setId(R.id.start);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        startButton.setOnClickListener(this);
        addView(startButton, new LayoutParams(-2, -2, Gravity.CENTER));
        LinearLayout bar = new LinearLayout(context);
        ae = new ImageView(context);
        bar.addView(ae);
        ai = new TextView(context);
        bar.addView(ai);
        progressBar = new SeekBar(context);
        progressBar.setMax(100);
        progressBar.setOnSeekBarChangeListener(this);
        bar.addView(progressBar, new LinearLayout.LayoutParams(0, -2, 1));
        u = new ImageView(context);
        bar.addView(u);
        bottomBar = bar;
        addView(bar, new LayoutParams(-1, -2, Gravity.BOTTOM));
        setOnTouchListener(this);
        loadingView.setVisibility(GONE);
    }

    /**
     * Sets up the id-to-URL map, the index to play and the screen.
     */
    public void setUpUrls(LinkedHashMap<String, String> urls, int index, int screen) {
        urlMap = urls;
        urlMapIndex = index;
        setUp(urls, index, screen);
    }

    /**
     * Plays the video at index from the saved progress (percent).
     */
    public void playAt(int index, int progress) {
        urlMapIndex = index;
        play(index, progress);
        attachDisplay();
    }

    /**
     * Plays a video by id; the app's player fetches its URLs first.
     */
    public void loadVideo(String videoId) {
        playingVideoId = videoId;
    }

    /**
     * Starts the video at urlMapIndex.
     */
    public void startVideo() {
        playAt(urlMapIndex, 0);
    }

    @Override
    protected void onStateNormal() {
        showNormal();
    }

    @Override
    protected void onStatePreparing() {
        showPreparing();
    }

    @Override
    protected void onStatePlaying() {
        showPlaying();
    }

    @Override
    protected void onStatePause() {
        startButton.setImageResource(android.R.drawable.ic_media_play);
        startButton.setVisibility(VISIBLE);
    }

    @Override
    protected void onStateError() {
        showError();
    }

    @Override
    protected void onStateComplete() {
        showComplete();
    }

    @Override
    protected void onCompletion() {
        playNext();
    }

    @Override
    protected void onProgress(int percent) {
        progressPercent = percent;
        progressBar.setProgress(percent);
    }

    @Override
    protected void onBackFromFullscreen() {
        restoreFromFullscreen();
    }

    /**
     * Normal state: the preview and the start button show.
     */
    public void showNormal() {
        previewImageView.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        startButton.setVisibility(VISIBLE);
    }

    /**
     * Error state: the start button shows, to try again.
     */
    public void showError() {
        loadingView.setVisibility(GONE);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        startButton.setVisibility(VISIBLE);
    }

    /**
     * Playing state: the picture shows, the start button becomes pause.
     */
    public void showPlaying() {
        previewImageView.setVisibility(GONE);
        loadingView.setVisibility(GONE);
        startButton.setImageResource(android.R.drawable.ic_media_pause);
        startButton.setVisibility(VISIBLE);
        attachDisplay();
    }

    /**
     * Preparing state: the spinner shows.
     */
    public void showPreparing() {
        loadingView.setVisibility(VISIBLE);
        startButton.setVisibility(GONE);
    }

    /**
     * Back from fullscreen, on the player in the layout.
     */
    public void restoreFromFullscreen() {
        super.onBackFromFullscreen();
        urlMapIndex = urlIndex;
        urlMap = urls;
        attachDisplay();
        Activity activity = PlayerUtils.getActivity(getContext());
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * After a video completes; the app's player plays the next one.
     */
    public void playNext() {
    }

    /**
     * Complete state: the preview and the start button show.
     */
    public void showComplete() {
        showNormal();
    }

    /**
     * Goes fullscreen; the app's player opens its fullscreen copy.
     */
    public void startFullscreen() {
    }

    /**
     * Shows the stop icon on the start button when nothing can be played.
     */
    public void showStopIcon() {
        startButton.setImageResource(R.drawable.jc_stop);
    }

    public void cancelProgressTimer() {
        stopProgress();
    }

    public void resetProgress() {
        progressBar.setProgress(0);
    }

    public void showBottomBar() {
        bottomBar.setVisibility(VISIBLE);
    }

    /**
     * Moves the shared display into this player.
     */
    public void attachDisplay() {
        if (MediaManager.displayView == null) {
            MediaManager.displayView = new TextureView(getContext().getApplicationContext());
        }
        if (MediaManager.displayView.getParent() != displayContainer) {
            if (MediaManager.displayView.getParent() != null) {
                ((ViewGroup) MediaManager.displayView.getParent()).removeView(MediaManager.displayView);
            }
            displayContainer.addView(MediaManager.displayView, new LayoutParams(-1, -1));
        }
    }

    /**
     * Stops this player's progress updates while another shows the video.
     */
    public void pauseProgressTimer() {
        stopProgress();
    }

    public void startProgressTimer() {
        startProgress();
    }

    /**
     * Hides the status bar for fullscreen.
     */
    public void hideStatusBar(Context context) {
        PlayerUtils.getActivity(context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.start) {
            if (state == STATE_PLAYING) {
                pause();
            } else if (state == STATE_PAUSE) {
                resume();
            } else {
                startVideo();
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            progressPercent = progress;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        stopProgress();
    }

    /**
     * Seeks to where the bar was let go.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (state == STATE_PLAYING || state == STATE_PAUSE) {
            play(urlMapIndex, seekBar.getProgress());
        }
    }
}
