/*
 * Robolectric tests of the play screen. Each test opens VideoPlayListActivity with a video list
 * and a start position, then follows the VideoPlayer's state, playing id, current URL, the
 * playlist rows and the title. Before each test every video id is registered with the shadow media
 * player under three format URLs as a 3-second stream, unless a test later adds an exception or a
 * longer stream for one URL. open sets controller and player, which the helpers share, so open
 * must run before title, playlistRow or waitForPlaying. The main looper is advanced by hand to run
 * the player's timers for idle fullscreen, progress, completion and the rating prompt.
 */
package com.evlelor.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evlelor.video.activity.MainActivity;
import com.evlelor.video.activity.VideoPlayListActivity;
import com.evlelor.video.dialog.RateDialog;
import com.evlelor.video.nativelib.Analytics;
import com.evlelor.video.nativelib.HistoryHandle;
import com.evlelor.video.nativelib.Video;
import com.evlelor.video.settings.AppSettings;
import com.evlelor.video.video.VideoPlayer;
import com.evlelor.video.youtube.YoutubeExtractorManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import media.player.core.PlayerController;
import media.player.core.PlayerStack;
import media.player.core.PlayerUtils;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class PlayScreenTest extends TestSupport {
    /**
     * Base of every stream URL, which takes the form MEDIA + id + "-" + format + ".mp4".
     */
    private static final String MEDIA = "http://127.0.0.1:18089/media/";
    /**
     * Three videos used by most tests; the index in this list is the position passed to open.
     */
    private final ArrayList<Video> videos = new ArrayList<>(Arrays.asList(new Video("v01", "The Alphabet Song", ""),
            new Video("v02", "Counting to Ten", ""), new Video("v03", "Row Your Boat", "")));
    private ActivityController<VideoPlayListActivity> controller;
    private VideoPlayer player;

    @Before
    public void registerMedia() {
        // Each id and format pair gets MediaInfo(3000, 0): a 3000 ms stream with no preparation
        // delay. Tests that need other behaviour add it for one URL afterwards.
        for (String id : new String[]{"v01", "v02", "v03", "v99"}) {
            for (String format : new String[]{"22", "18", "36"}) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA + id + "-" + format + ".mp4"),
                        new ShadowMediaPlayer.MediaInfo(3000, 0));
            }
        }
    }

    /**
     * setup() takes the activity through create, start and resume, so playback starts from the
     * intent extras. controller and player are kept for the helpers and for later lifecycle calls.
     */
    private void open(ArrayList<Video> list, int position) throws Exception {
        controller = Robolectric.buildActivity(VideoPlayListActivity.class, new Intent()
                .putExtra("KEY_VIDEO_LIST", list).putExtra("KEY_VIDEO_CUR_POSITION", position)).setup();
        player = controller.get().findViewById(R.id.video_play_view);
    }

    private void waitForPlaying(String videoId) throws Exception {
        // All three must hold: the state alone could belong to the previous video, and the URL
        // check makes sure this id's stream is the one loaded.
        waitFor(() -> player.state == PlayerController.STATE_PLAYING && videoId.equals(player.playingVideoId)
                && player.currentUrl().contains(videoId + "-"));
    }

    private String title() {
        return ((TextView) controller.get().findViewById(R.id.activity_title)).getText().toString();
    }

    private View playlistRow(int position) throws Exception {
        RecyclerView list = controller.get().findViewById(R.id.video_play_list_recycler_view);
        // Rows may not be bound yet, so the holder is awaited before its itemView is returned.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void openingPlaysTheChosenVideoInTheBestFormat() throws Exception {
        loadFeatured();
        open(videos, 1);
        assertEquals("Counting to Ten", title());
        // Format 22 is the first choice and plays when nothing fails.
        waitForPlaying("v02");
        assertEquals(MEDIA + "v02-22.mp4", player.currentUrl());
        // The analytics log must show both the click and the start events for v02.
        String log = ShadowLog.getLogsForTag("FlurryAgent").toString();
        assertTrue(log, log.contains("event video_click {") && log.contains("event video_start {"));
        assertTrue(log.contains("video_id=v02"));
        assertTrue(received().contains("GET video_info {id=v02}"));
        // The playing row's background differs from the other rows.
        assertTrue(playlistRow(1).getBackground() != playlistRow(0).getBackground());

        Updates history = new Updates();
        // A new history handle reads the stored history; its first entry is the video just played.
        HistoryHandle.create(false, true).start(history);
        waitFor(() -> history.lists.size() == 1);
        assertEquals("v02", history.lists.get(0).at(0).asVideo().getId());
    }

    @Test
    public void refusedVideoReportsItsFailureShowsTheErrorAndStartExtractsAgain() throws Exception {
        open(new ArrayList<>(Arrays.asList(new Video("v99", "A Video That Is Gone", ""))), 0);
        // The player first reports the failure of v99 to the server. It then settles with the
        // start button shown and loading hidden, in STATE_NORMAL.
        waitFor(() -> received().contains("v99_150"));
        waitFor(() -> player.startButton.getVisibility() == View.VISIBLE && player.loadingView.getVisibility() == View.GONE);
        assertEquals(PlayerController.STATE_NORMAL, player.state);
        // Counted after the failure so the start click is measured as exactly one more video_info
        // request.
        int requests = count(received(), "GET video_info");

        player.startButton.performClick();
        waitFor(() -> count(received(), "GET video_info") == requests + 1);

        // Same player, another video that is gone. Loading v98 adds one request and its start
        // click another, so the total grows to requests + 3 with the v99 retry.
        player.setPlaylist(new ArrayList<>(Arrays.asList(new Video("v98", "Another Video That Is Gone", ""))), 0, 0, 0);
        waitFor(() -> received().contains("v98_150") && player.startButton.getVisibility() == View.VISIBLE);
        player.startButton.performClick();
        waitFor(() -> count(received(), "GET video_info") == requests + 3);
    }

    @Test
    public void failingBestFormatFallsBackOnceToTheNext() throws Exception {
        // Format 22 of v01 fails, so playback falls back to format 18.
        ShadowMediaPlayer.addException(DataSource.toDataSource(MEDIA + "v01-22.mp4"), new IOException("bad stream"));
        open(videos, 0);
        waitForPlaying("v01");
        assertEquals(MEDIA + "v01-18.mp4", player.currentUrl());

        // For v02 both 22 and 18 fail. The fallback is taken only once, so the player ends in
        // error on the 18 URL and format 36 is never tried.
        ShadowMediaPlayer.addException(DataSource.toDataSource(MEDIA + "v02-22.mp4"), new IOException("bad stream"));
        ShadowMediaPlayer.addException(DataSource.toDataSource(MEDIA + "v02-18.mp4"), new IOException("bad stream"));
        playlistRow(1).performClick();
        waitFor(() -> "v02".equals(player.playingVideoId) && player.state == PlayerController.STATE_ERROR);
        // The sleep and idle give any further retry time to run; the unchanged state and URL after
        // them show that none happened.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlayerController.STATE_ERROR, player.state);
        assertEquals(MEDIA + "v02-18.mp4", player.currentUrl());
    }

    @Test
    public void fiveIdleSecondsGoFullscreenAndBackReturns() throws Exception {
        // A 60-second v01 stream, so the video is still playing when the idle timer fires.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA + "v01-22.mp4"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        open(videos, 0);
        waitForPlaying("v01");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // At 2 s into play a touch restarts the idle countdown. At 4.9 s after it there is no
        // fullscreen view, and at 5.1 s there is one, so the 5 s count runs from the last touch
        // and not from the start of play.
        player.onTouch(player, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(controller.get().findViewById(33797));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        VideoPlayer fullscreen = controller.get().findViewById(33797);
        assertNotNull(fullscreen);
        assertEquals(PlayerController.SCREEN_FULLSCREEN, fullscreen.screen);
        assertEquals(fullscreen, PlayerStack.getCurrent());

        // Back leaves fullscreen instead of finishing: the fullscreen view is removed and the
        // inline player is current again, still playing v01.
        controller.get().onBackPressed();
        assertNull(controller.get().findViewById(33797));
        assertEquals(player, PlayerStack.getCurrent());
        assertEquals("v01", player.playingVideoId);
        assertEquals(PlayerController.STATE_PLAYING, player.state);
        assertTrue(!controller.get().isFinishing());

        // On the main screen a plain View carrying the same id is added; two back presses with it
        // present still leave MainActivity running.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View cover = new View(main);
        cover.setId(33797);
        ((android.view.ViewGroup) main.findViewById(android.R.id.content)).addView(cover);
        main.onBackPressed();
        main.onBackPressed();
        assertTrue(!main.isFinishing());
    }

    @Test
    public void pauseResumeAndDestroyFollowTheActivity() throws Exception {
        // MediaInfo(3000, 1000) gives v02 format 22 a 1000 ms preparation, which leaves a window
        // in STATE_PREPARING.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA + "v02-22.mp4"), new ShadowMediaPlayer.MediaInfo(3000, 1000));
        open(videos, 0);
        waitForPlaying("v01");
        assertEquals(View.VISIBLE, player.startButton.getVisibility());
        // The start button toggles pause and play; the second click resumes play before the
        // activity is paused.
        player.startButton.performClick();
        assertEquals(PlayerController.STATE_PAUSE, player.state);
        player.startButton.performClick();
        controller.pause();
        assertEquals(PlayerController.STATE_PAUSE, player.state);
        controller.resume();
        assertEquals(PlayerController.STATE_PLAYING, player.state);

        playlistRow(1).performClick();
        waitFor(() -> "v02".equals(player.playingVideoId) && player.state == PlayerController.STATE_PREPARING);
        // Pausing during preparation resets the player to NORMAL. On resume preparation runs
        // again, and play starts after the 1000 ms delay, hence the 1100 ms of idling.
        controller.pause();
        assertEquals(PlayerController.STATE_NORMAL, player.state);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(PlayerController.STATE_PLAYING, player.state);

        YoutubeExtractorManager extractor = YoutubeExtractorManager.getInstance();
        // Destroying the activity clears the current player and resets it, and getInstance returns
        // a different extractor afterwards.
        controller.pause().stop().destroy();
        assertNull(PlayerStack.getCurrent());
        assertEquals(PlayerController.STATE_NORMAL, player.state);
        assertTrue(extractor != YoutubeExtractorManager.getInstance());
    }

    @Test
    public void progressIsSavedPerVideoAndUsedWhenItPlaysAgain() throws Exception {
        open(videos, 0);
        waitForPlaying("v01");
        // 1.5 s of a 3 s stream is about 50%, saved when switching away; the assertion allows a
        // margin of 5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        playlistRow(1).performClick();
        assertEquals(50, PlayerUtils.getSavedProgress(controller.get(), "v01"), 5);
        waitForPlaying("v02");

        playlistRow(0).performClick();
        waitForPlaying("v01");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Playing v01 again resumes from the saved point, so progress is at least 50 after 400 ms.
        assertTrue("progress " + player.progressPercent, player.progressPercent >= 50);
    }

    @Test
    public void endOfAVideoAfterAMinuteOfPlayAsksForARating() throws Exception {
        // A next rate time already in the past makes the prompt due.
        AppSettings.getInstance(RuntimeEnvironment.getApplication()).setNextRateTime(System.currentTimeMillis() - 1);
        open(videos, 0);
        waitForPlaying("v01");
        // firstPlayTime is private, so it is set through reflection to 61 s ago to count as a
        // minute of play without waiting.
        java.lang.reflect.Field firstPlayTime = VideoPlayer.class.getDeclaredField("firstPlayTime");
        firstPlayTime.setAccessible(true);
        firstPlayTime.set(player, System.currentTimeMillis() - 61000);
        // 3.1 s covers the 3 s stream, so the video completes and the rating dialog is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void playlistFollowsTapsAndCompletionsAndWrapsToTheFirst() throws Exception {
        open(videos, 1);
        waitForPlaying("v02");
        playlistRow(2).performClick();
        waitForPlaying("v03");
        assertEquals("Row Your Boat", title());

        // v03 is the last video; when its 3 s complete, play wraps to v01 at position 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        waitForPlaying("v01");
        assertEquals("The Alphabet Song", title());
        View playing = playlistRow(0);
        View other = playlistRow(2);
        // Drawables are compared by constant state, because each getDrawable call returns a new
        // Drawable object.
        assertEquals(controller.get().getResources().getDrawable(R.drawable.video_item_playing_shape).getConstantState(),
                playing.getBackground().getConstantState());
        assertTrue(other.getBackground().getConstantState() != playing.getBackground().getConstantState());
        // After recreate the title still shows v01, so the current position outlives the activity
        // instance.
        controller.recreate();
        assertEquals("The Alphabet Song", title());
    }
}
