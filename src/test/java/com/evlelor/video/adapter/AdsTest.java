/*
 * Drives the app's ad paths end to end in a landscape 640×360 dp configuration. It covers the
 * splash ad, interstitial fallback through placements, the exit ad on back, the home-key ad,
 * native cards in list slots, and turning a Facebook native ad into JSON. Tests steer behaviour by
 * writing an ad configuration into the "ads" preference, then observe it through the analytics log
 * lines and the views bound in each list. Time is controlled through the main looper: idle() runs
 * due tasks, idle(millis) advances the clock, and waitFor polls.
 */
package com.evlelor.video.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlelor.video.R;
import com.evlelor.video.TestSupport;
import com.evlelor.video.activity.CategoryVideoListActivity;
import com.evlelor.video.activity.MainActivity;
import com.evlelor.video.activity.SplashActivity;
import com.evlelor.video.ads.AdJsonConverter;
import com.evlelor.video.ads.InterstitialAdManager;
import com.evlelor.video.ads.NativeAdManager;
import com.evlelor.video.nativelib.Category;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.norbelor.nativelib.AdPlacement;
import com.norbelor.nativelib.Platform;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class AdsTest extends TestSupport {

    /**
     * A later start: the ad configuration the server gave at the first start is kept.
     */
    @Before
    public void configurationKept() throws Exception {
        // Runs before each test, so the server's configuration is in place before a test reads it;
        // tests that call keepConfiguration then overwrite it.
        waitForAdConfiguration();
    }

    /**
     * Replaces the whole stored configuration with one enabled identity. For example, ("4",
     * "[...]") stores {"4": {"enabled": true, "placements": [...]}}, and every other identity is
     * then absent. commit writes synchronously, so the next activity built reads it.
     */
    private static void keepConfiguration(String identity, String placements) {
        Platform.preferences().edit().putString("ads", "{\"" + identity + "\": {\"enabled\": true, \"placements\": "
                + placements + "}}").commit();
    }

    private static String analytics() {
        // Every line logged under the analytics tag so far, as one string for contains and split
        // checks.
        return ShadowLog.getLogsForTag("FlurryAgent").toString();
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by millis and runs every task that falls due, which is
        // how the tests step across timeouts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static View adSlot(Activity activity, String fragmentTag, int position) throws Exception {
        RecyclerView list = list(activity, fragmentTag);
        // The adapter may be missing or hold fewer rows until the list loads; getItemCount() >
        // position ensures the row can be scrolled to.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        View slot = shown(list, position);
        // One more idle runs what binding the row left queued on the main looper, before the
        // caller inspects the row.
        shadowOf(Looper.getMainLooper()).idle();
        return slot;
    }

    @Test
    public void splashShowsItsAdWhenOnePlacementLoads() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // With the server's configuration the splash moves on within one idle. The log holds both
        // an ad_error and an ad_shown, so a failing placement gave way to one that showed.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(analytics(), analytics().contains("event ad_error") && analytics().contains("event ad_shown"));

        // A single placement with an empty id means no ad can show, so the splash has to leave on
        // its own timer. At 4900 ms nothing has started and at 5100 ms MainActivity has, which
        // places that timer between the two.
        keepConfiguration("1", "[{\"vendor\": 1, \"type\": 2, \"id\": \"\"}]");
        SplashActivity noAd = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(4900);
        assertNull(shadowOf(noAd).getNextStartedActivity());
        idle(200);
        assertEquals(MainActivity.class.getName(), shadowOf(noAd).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedPlacementsHandOverToTheNextWithinTheBudget() throws Exception {
        // The first two placements have an empty id and fail; the third has the id "good".
        ArrayList<AdPlacement> placements = new ArrayList<>(Arrays.asList(new AdPlacement((byte) 1, (byte) 2, (byte) 2, "", false, false),
                new AdPlacement((byte) 1, (byte) 1, (byte) 2, "", false, false), new AdPlacement((byte) 1, (byte) 1, (byte) 2, "good", false, false)));
        // outcome[0] marks a load and outcome[1] marks that all failed. It is an array because the
        // anonymous callback can only capture effectively final locals.
        final boolean[] outcome = new boolean[2];
        InterstitialAdManager.InterstitialLoadCallback callback = new InterstitialAdManager.InterstitialLoadCallback() {
            @Override
            public void onInterstitialLoaded(InterstitialAdManager instance) {
                outcome[0] = true;
            }

            @Override
            public void onAllFailed() {
                outcome[1] = true;
            }
        };
        // Each manager gets its own copy, so the second run below starts from all three placements
        // whatever the first did with its list.
        InterstitialAdManager manager = new InterstitialAdManager(new ArrayList<>(placements));
        manager.setLoadCallback(callback);
        manager.startFetchAd(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(outcome[0]);
        assertNotNull(manager.getFacebookInterstitial());
        // Exactly two ad_error lines: one for each empty id before the third placement loaded.
        assertEquals(2, analytics().split("event ad_error", -1).length - 1);
        assertTrue(analytics().contains("event ad_loaded"));

        outcome[0] = false;
        InterstitialAdManager late = new InterstitialAdManager(new ArrayList<>(placements));
        late.setLoadCallback(callback);
        late.startFetchAd(RuntimeEnvironment.getApplication());
        Field start = InterstitialAdManager.class.getDeclaredField("fetchStartTime");
        start.setAccessible(true);
        // The field is overwritten after startFetchAd and before the idle that runs the loads, so
        // the loads see 5001 ms already spent. Getting onAllFailed without onInterstitialLoaded
        // puts the budget below 5001 ms.
        start.set(late, System.currentTimeMillis() - 5001);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(outcome[1]);
        assertTrue(!outcome[0]);
    }

    @Test
    public void secondBackWithinTwoSecondsShowsTheExitAdAndCloses() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.onBackPressed();
        assertEquals(main.getString(R.string.tip_exit_app), ShadowToast.getTextOfLatestToast());
        // After 2100 ms the first press no longer counts, so the next press only repeats the tip,
        // neither finishing nor showing the exit ad.
        idle(2100);
        main.onBackPressed();
        assertTrue(!main.isFinishing());
        assertTrue(!analytics().contains("event ad_shown {identity=1, placement=2}"));
        // This press comes 1000 ms after the previous one, within two seconds, so the activity
        // finishes and the exit ad is shown.
        idle(1000);
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertTrue(analytics(), analytics().contains("event ad_shown {identity=1, placement=2}"));
    }

    @Test
    public void homeKeyFetchesTheForegroundAdShownOnReturn() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The close-dialogs broadcast with reason homekey starts the fetch. The ad loads while the
        // activity is stopped and is shown only once it resumes.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        main.pause().stop();
        assertTrue(analytics().contains("event ad_loaded {identity=2, placement=3}"));
        assertTrue(!analytics().contains("event ad_shown {identity=2, placement=3}"));
        main.restart().start().resume();
        assertTrue(analytics(), analytics().contains("event ad_shown {identity=2, placement=3}"));
    }

    @Test
    public void adSlotsBindTheirCardsAndReleaseThem() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View install = adSlot(controller.get(), "VideoListFragment", 2);
        waitFor(() -> install.findViewById(R.id.native_app_install_ad_view).getVisibility() == View.VISIBLE);
        // The install card at position 2 of the featured list carries its placement id in the
        // headline, and its image has been loaded.
        assertEquals("Headline featured-admob-install", ((TextView) install.findViewById(R.id.app_name)).getText().toString());
        assertNotNull(((ImageView) install.findViewById(R.id.native_app_install_ad_view).findViewById(R.id.ad_img)).getDrawable());

        // The category list puts its ad at position 3 and, with the server's configuration, binds
        // a content card rather than an install card.
        Activity songs = Robolectric.buildActivity(CategoryVideoListActivity.class, new Intent().putExtra("key_category",
                new Category(1, "Songs", "", "", "", "#FF8800"))).setup().get();
        View content = adSlot(songs, "CategoryVideoListFragment", 3);
        waitFor(() -> content.findViewById(R.id.native_content_ad_view).getVisibility() == View.VISIBLE);
        assertEquals("Advertiser collections-admob-content", ((TextView) content.findViewById(R.id.advertiser)).getText().toString());

        AnyListAdapter adapter = (AnyListAdapter) list(controller.get(), "VideoListFragment").getAdapter();
        // Destroying the activity releases the adapter's ad map and bound holders, which are
        // checked as null right after.
        controller.pause().stop().destroy();
        assertNull(adapter.adsByPosition);
        assertNull(adapter.boundHolders);

        // An install ad whose placement id is unrated-install; the stars view on its card is
        // expected to be INVISIBLE.
        keepConfiguration("4", "[{\"vendor\": 2, \"type\": 1, \"id\": \"unrated-install\"}]");
        View unrated = adSlot(Robolectric.buildActivity(MainActivity.class).setup().get(), "VideoListFragment", 2);
        waitFor(() -> unrated.findViewById(R.id.native_app_install_ad_view).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, unrated.findViewById(R.id.app_install_stars).getVisibility());
    }

    @Test
    public void facebookCardHasItsAdChoicesAndClicksAndExpiresAfter45Minutes() throws Exception {
        keepConfiguration("4", "[{\"vendor\": 1, \"type\": 1, \"id\": \"featured-facebook\"}]");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View card = adSlot(main, "VideoListFragment", 2);
        waitFor(() -> card.findViewById(R.id.fb_native_ad).getVisibility() == View.VISIBLE);
        ViewGroup choices = card.findViewById(R.id.choice_view_container);
        assertTrue(choices.getChildAt(0) instanceof AdChoicesView);
        assertEquals("Title featured-facebook", ((TextView) card.findViewById(R.id.fb_native_ad).findViewById(R.id.headline)).getText().toString());
        // This card's ad_shown is counted exactly once; the brace is escaped because split takes a
        // regex.
        assertEquals(1, analytics().split("event ad_shown \\{identity=1, placement=4}", -1).length - 1);
        card.performClick();
        assertTrue(analytics().contains("event ad_clicked"));

        NativeAdManager ad = ((AnyListAdapter) list(main, "VideoListFragment").getAdapter()).adsByPosition.get(2);
        Field loaded = NativeAdManager.class.getDeclaredField("loadedTime");
        loaded.setAccessible(true);
        // Moving loadedTime back shows that 44 minutes still counts as ready and 46 minutes does
        // not, so the expiry falls between them.
        loaded.set(ad, System.currentTimeMillis() - 44 * 60 * 1000);
        assertTrue(ad.isAdReady());
        loaded.set(ad, System.currentTimeMillis() - 46 * 60 * 1000);
        assertTrue(!ad.isAdReady());
        Field facebookAd = NativeAdManager.class.getDeclaredField("facebookAd");
        facebookAd.setAccessible(true);
        // The expired check started a reload. A second check while it runs keeps the same
        // facebookAd object, so it does not start another.
        Object reloading = facebookAd.get(ad);
        assertTrue(!ad.isAdReady());
        assertSame(reloading, facebookAd.get(ad));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ad.isAdReady());
        // Once the reload completes, loadedTime is fresh, within a minute of now.
        assertTrue(System.currentTimeMillis() - (long) loaded.get(ad) < 60 * 1000);
    }

    @Test
    public void slotWhosePlacementsAllFailCollapses() throws Exception {
        keepConfiguration("4", "[{\"vendor\": 1, \"type\": 1, \"id\": \"\"}, {\"vendor\": 3, \"type\": 1, \"id\": \"x\"}, "
                + "{\"vendor\": 2, \"type\": 2, \"id\": \"x\"}, {\"vendor\": 2, \"type\": 1, \"id\": \"\"}]");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View slot = adSlot(main, "VideoListFragment", 2);
        // All four placements fail, so the slot is expected to collapse to GONE with its layout
        // width and height set to zero.
        waitFor(() -> slot.getVisibility() == View.GONE);
        assertEquals(0, slot.getLayoutParams().width);
        assertEquals(0, slot.getLayoutParams().height);
    }

    @Test
    public void facebookAdTurnsIntoJson() throws Exception {
        final NativeAd ad = new NativeAd(RuntimeEnvironment.getApplication(), "placement-7");
        // A listener that ignores every callback; the test reads the loaded ad directly after one
        // idle.
        ad.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        ad.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject json = new JSONObject(AdJsonConverter.toJson(ad));
        assertEquals("Title placement-7", json.getString("title"));
        assertEquals("Subtitle placement-7", json.getString("subTitle"));
        assertEquals("Learn more", json.getString("call_to_action"));
        assertEquals("Body placement-7", json.getString("body"));
        assertEquals(1200, json.getJSONObject("image").getInt("width"));
        assertEquals(128, json.getJSONObject("icon").getInt("height"));
        assertEquals("Social placement-7", json.getString("social_context"));
        assertEquals("placement-7", json.getString("placement_id"));
    }
}
