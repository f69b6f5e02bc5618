// Stand-in for the video player library (not served here), under the names the app calls it by.
package c.a.a;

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

import media.player.core.PlayerController;
import media.player.core.PlayerStack;

/**
 * The player with controls: a display, a preview image, a loading spinner, a start button (id
 * start) and a progress bar. n mirrors the state, o the screen, S maps video ids to URLs, T is the
 * playing index, U the progress in percent and a the playing id.
 */
public class g extends PlayerController implements View.OnClickListener, View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener {
    public String a;
    public int n;
    public int o;
    public int d = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    public LinkedHashMap<String, String> S;
    public int T;
    public int U;
    public boolean ay;
    public String az;
    public String aA;
    public long h_3;
    public ViewGroup x;
    public ImageView previewImageView;
    public View aa;
    public ImageView s;
    public ImageView ax;
    public SeekBar t;
    public View z;
    public View ae;
    public View ai;
    public View u;
    public android.os.Handler G = handler;

    public g(Context context) {
        this(context, null);
    }

    public g(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        x = new FrameLayout(context);
        addView(x, new LayoutParams(-1, -1));
        previewImageView = new ImageView(context);
        previewImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(previewImageView, new LayoutParams(-1, -1));
        aa = new ProgressBar(context);
        addView(aa, new LayoutParams(-2, -2, Gravity.CENTER));
        s = new ImageView(context);
        s.setId(R.id.start);
        s.setImageResource(android.R.drawable.ic_media_play);
        s.setOnClickListener(this);
        addView(s, new LayoutParams(-2, -2, Gravity.CENTER));
        ax = s;
        LinearLayout bar = new LinearLayout(context);
        ae = new ImageView(context);
        bar.addView(ae);
        ai = new TextView(context);
        bar.addView(ai);
        t = new SeekBar(context);
        t.setMax(100);
        t.setOnSeekBarChangeListener(this);
        bar.addView(t, new LinearLayout.LayoutParams(0, -2, 1));
        u = new ImageView(context);
        bar.addView(u);
        z = bar;
        addView(bar, new LayoutParams(-1, -2, Gravity.BOTTOM));
        setOnTouchListener(this);
        aa.setVisibility(GONE);
    }

    /**
     * Sets up the id-to-URL map, the index to play and the screen.
     */
    public void a(LinkedHashMap<String, String> urls, int index, int screen) {
        S = urls;
        T = index;
        o = screen;
        setUp(urls, index, screen);
    }

    /**
     * Plays the video at index from the saved progress (percent).
     */
    public void a(int index, int progress) {
        T = index;
        play(index, progress);
        w();
    }

    /**
     * Plays a video by id; the app's player fetches its URLs first.
     */
    public void a(String videoId) {
        a = videoId;
    }

    /**
     * Starts the video at T.
     */
    public void p() {
        a(T, 0);
    }

    @Override
    public void setState(int state) {
        n = state;
        super.setState(state);
    }

    @Override
    protected void onStateNormal() {
        a();
    }

    @Override
    protected void onStatePreparing() {
        f();
    }

    @Override
    protected void onStatePlaying() {
        e();
    }

    @Override
    protected void onStatePause() {
        s.setImageResource(android.R.drawable.ic_media_play);
        s.setVisibility(VISIBLE);
    }

    @Override
    protected void onStateError() {
        b();
    }

    @Override
    protected void onStateComplete() {
        i();
    }

    @Override
    protected void onCompletion() {
        h();
    }

    @Override
    protected void onProgress(int percent) {
        U = percent;
        t.setProgress(percent);
    }

    @Override
    protected void onBackFromFullscreen() {
        g();
    }

    /**
     * Normal state: the preview and the start button show.
     */
    public void a() {
        previewImageView.setVisibility(VISIBLE);
        aa.setVisibility(GONE);
        s.setImageResource(android.R.drawable.ic_media_play);
        s.setVisibility(VISIBLE);
    }

    /**
     * Error state: the start button shows, to try again.
     */
    public void b() {
        aa.setVisibility(GONE);
        s.setImageResource(android.R.drawable.ic_media_play);
        s.setVisibility(VISIBLE);
    }

    /**
     * Playing state: the picture shows, the start button becomes pause.
     */
    public void e() {
        previewImageView.setVisibility(GONE);
        aa.setVisibility(GONE);
        s.setImageResource(android.R.drawable.ic_media_pause);
        s.setVisibility(VISIBLE);
        w();
    }

    /**
     * Preparing state: the spinner shows.
     */
    public void f() {
        aa.setVisibility(VISIBLE);
        s.setVisibility(GONE);
    }

    /**
     * Back from fullscreen, on the player in the layout.
     */
    public void g() {
        super.onBackFromFullscreen();
        T = urlIndex;
        S = urls;
        w();
        Activity activity = d_2.b(getContext());
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * After a video completes; the app's player plays the next one.
     */
    public void h() {
    }

    /**
     * Complete state: the preview and the start button show.
     */
    public void i() {
        a();
    }

    /**
     * Goes fullscreen; the app's player opens its fullscreen copy.
     */
    public void j() {
    }

    /**
     * Shows the stop icon on the start button when nothing can be played.
     */
    public void W() {
        s.setImageResource(R.drawable.jc_stop);
    }

    public void H() {
        stopProgress();
    }

    public void G() {
        t.setProgress(0);
    }

    public void I() {
        z.setVisibility(VISIBLE);
    }

    /**
     * Moves the shared display into this player.
     */
    public void w() {
        if (a_2.b == null) {
            a_2.b = new TextureView(getContext().getApplicationContext());
        }
        if (a_2.b.getParent() != x) {
            if (a_2.b.getParent() != null) {
                ((ViewGroup) a_2.b.getParent()).removeView(a_2.b);
            }
            x.addView(a_2.b, new LayoutParams(-1, -1));
        }
    }

    /**
     * Stops this player's progress updates while another shows the video.
     */
    public void r() {
        stopProgress();
    }

    public void B() {
        startProgress();
    }

    /**
     * Hides the status bar for fullscreen.
     */
    public void b(Context context) {
        d_2.b(context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.start) {
            if (state == STATE_PLAYING) {
                pause();
            } else if (state == STATE_PAUSE) {
                resume();
            } else {
                p();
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
            U = progress;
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
            play(T, seekBar.getProgress());
        }
    }
}
