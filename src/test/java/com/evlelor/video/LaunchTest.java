/*
 * Opens the app's screens under Robolectric and advances the main looper by hand to time the
 * splash. The first test follows the launcher into SplashActivity and on to MainActivity, repeats
 * this with a recreated splash, and waits until the featured list fills. The second opens each
 * screen and dialog with the extras it expects and checks for a view from its layout.
 */
package com.evlelor.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.evlelor.video.activity.CategoryVideoListActivity;
import com.evlelor.video.activity.HistoryListActivity;
import com.evlelor.video.activity.MainActivity;
import com.evlelor.video.activity.SettingsActivity;
import com.evlelor.video.activity.SplashActivity;
import com.evlelor.video.activity.VideoPlayListActivity;
import com.evlelor.video.dialog.NotificationTypeDialog;
import com.evlelor.video.dialog.RateDialog;
import com.evlelor.video.nativelib.Category;
import com.evlelor.video.nativelib.Video;
import com.norbelor.nativelib.Platform;
import com.norbelor.nativelib.vendor.OAuthClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends TestSupport {

    @Test
    public void launcherShowsSplashThenMainScreen() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        // Nothing is started after 1400 ms, but MainActivity is started after 1600 ms, which
        // places the splash delay between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // turned while waiting: a splash without an ad opens the main screen once
        waitForAdConfiguration();
        // Removing the stored ads entry after the ad configuration has arrived makes the recreated
        // splash take its no-ad path.
        Platform.preferences().edit().remove("ads").commit();
        ActivityController<SplashActivity> rotated = Robolectric.buildActivity(SplashActivity.class, launch).setup().recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(MainActivity.class.getName(), shadowOf(rotated.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(rotated.get()).getNextStartedActivity());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The featured list fills later, so the test waits for items instead of checking at once.
        final RecyclerView featured = main.getFragmentManager().findFragmentByTag("VideoListFragment")
                .getView().findViewById(R.id.recycler_view);
        waitFor(() -> featured.getAdapter().getItemCount() > 0);
    }

    @Test
    public void everyScreenAndDialogOpensWithItsLayout() {
        assertNotNull(Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.settings_notification_switch));
        assertNotNull(Robolectric.buildActivity(HistoryListActivity.class).setup().get().findViewById(R.id.no_data_ll));

        Category category = new Category(1, "Songs", "", "", "", "#FF8800");
        Activity categoryScreen = Robolectric.buildActivity(CategoryVideoListActivity.class,
                new Intent().putExtra("key_category", category)).setup().get();
        assertEquals("Songs", ((TextView) categoryScreen.findViewById(R.id.category_name)).getText().toString());
        // Without the key_category extra, the screen finishes during create.
        assertTrue(Robolectric.buildActivity(CategoryVideoListActivity.class).create().get().isFinishing());

        ArrayList<Video> videos = new ArrayList<>(Arrays.asList(new Video("v01", "The Alphabet Song", ""), new Video("v02", "Counting to Ten", "")));
        // Position 1 picks the second video, so the title must read Counting to Ten.
        Activity playScreen = Robolectric.buildActivity(VideoPlayListActivity.class,
                new Intent().putExtra("KEY_VIDEO_LIST", videos).putExtra("KEY_VIDEO_CUR_POSITION", 1)).setup().get();
        assertEquals("Counting to Ten", ((TextView) playScreen.findViewById(R.id.activity_title)).getText().toString());

        // The vendor extra is a short, the type OauthClientWrapper uses for vendors; after
        // recreate, the fragment in android.R.id.custom must still have a view.
        assertNotNull(Robolectric.buildActivity(OAuthClient.class, new Intent().putExtra(
                "nativelib.intent.EXTRA_OAUTH_VENDOR", (short) 2)).setup().recreate().get().getFragmentManager()
                .findFragmentById(android.R.id.custom).getView());

        // Both dialogs are shown over the category screen and checked through the latest dialog
        // that Robolectric recorded.
        new NotificationTypeDialog(categoryScreen, null).show();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.manual_type));
        new RateDialog(categoryScreen, true).show();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.button_rate));
    }
}
