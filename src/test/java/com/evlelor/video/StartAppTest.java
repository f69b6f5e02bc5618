/*
 * Runs the launch path from start to end. The splash activity is built from the package's launch
 * intent, and the main looper is advanced 5 seconds before the Intent the splash started is read.
 * MainActivity is built from that Intent and made visible so it lays out and can be drawn. NATIVE
 * graphics mode lets the decor view be drawn into a real bitmap for the PNG.
 */
package com.evlelor.video;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evlelor.video.activity.MainActivity;
import com.evlelor.video.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: launches the app as a user would, prints what the main screen shows and saves a
 * picture of it to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class StartAppTest extends TestSupport {

    @Test
    public void startShowsTheMainScreen() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().visible().get();

        final RecyclerView featured = main.getFragmentManager().findFragmentByTag("VideoListFragment")
                .getView().findViewById(R.id.recycler_view);
        final RecyclerView categories = main.getFragmentManager().findFragmentByTag("CategoryListFragment")
                .getView().findViewById(R.id.recycler_view);
        // Child counts are used, not adapter counts, because titles reads the attached child
        // views.
        waitFor(() -> featured.getChildCount() > 0 && categories.getChildCount() > 0);

        List<String> featuredTitles = titles(featured, R.id.video_item_title);
        List<String> categoryTitles = titles(categories, R.id.category_name);
        System.out.println("Featured: " + featuredTitles);
        System.out.println("Categories: " + categoryTitles);
        assertFalse(featuredTitles.isEmpty());
        assertFalse(categoryTitles.isEmpty());

        // The sleep and idle give work posted from other threads time to reach the main looper
        // before drawing.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        View screen = main.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 has no effect on lossless PNG output.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen saved to " + file.getAbsolutePath());
        assertTrue(file.length() > 0);
    }

    private static List<String> titles(RecyclerView list, int id) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(id);
            // Rows without this title view, or with it hidden, are skipped, so footer-type rows
            // add nothing.
            if (title != null && title.getVisibility() == View.VISIBLE) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }
}
