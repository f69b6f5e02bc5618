/*
 * Runs PromotionManager under Robolectric and checks what TestSupport records as sent through
 * received, count and waitFor. The first test seeds the promotion preferences and expects
 * loadPromotionConfig to report a D1 event and clear the promotion flag. The second expects the
 * install post to wait for a foreground activity and to go out only once.
 */
package com.calsario.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evlelor.video.TestSupport;
import com.tracking.sdk.app.lifecycle.ForegroundMonitor;
import com.tracking.sdk.config.AppConfig;
import com.tracking.sdk.storage.prefs.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PromotionManagerTest extends TestSupport {

    @Test
    public void startReadsTheConfigurationAndAPackageThatStopsBeingAPromotionReportsD1() throws Exception {
        assertEquals("kids-video-app", AppConfig.getInstance().getSettings().appKey);
        assertEquals("0", PreferenceStore.getString("is_promotion_package"));

        // The stored flags mark this package as a promotion. pid_c holds a,b,c URL-encoded, and
        // the expected D1 value p-9_b pairs the promotion id with its middle entry.
        PreferenceStore.putString("is_promotion_package", "1");
        PreferenceStore.putString("promotion_id", "p-9");
        PreferenceStore.putString("pid_c", "a%2Cb%2Cc");
        PreferenceStore.putString("advertising_id", "ad-1");
        PreferenceStore.putString("optoutenabled", "1");
        PromotionManager.loadPromotionConfig();
        waitFor(() -> received().contains("event=D1, value=p-9_b}"));
        assertTrue(!PromotionManager.isPromotionPackage());
        assertEquals("p-9", PromotionManager.getPromotionId());
        assertEquals("ad-1", PromotionManager.getAdvertisingId());
        assertEquals(1, PromotionManager.getOptOutEnabled(null));
    }

    @Test
    public void installIsSentOnceWhenTheAppIsInTheForeground() throws Exception {
        // Resetting the monitor's started field by reflection makes the app count as being in the
        // background, whatever earlier tests left behind.
        Field started = ForegroundMonitor.class.getDeclaredField("started");
        started.setAccessible(true);
        started.set(ForegroundMonitor.getInstance(), 0);
        int before = count(received(), "POST install");

        PromotionManager.sendInstallIfNeeded();
        // The fixed sleep gives a wrongly sent install time to show up before the count is
        // compared.
        Thread.sleep(200);
        assertEquals(before, count(received(), "POST install"));

        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        waitFor(() -> "1".equals(PreferenceStore.getString("is_send_install")));
        assertEquals(before + 1, count(received(), "POST install"));
        assertTrue(received().contains("POST install {app_key=kids-video-app"));

        // After a new screen brings the app back to the foreground, is_send_install is already 1,
        // so the count must not rise.
        screen.pause().stop();
        Robolectric.buildActivity(Activity.class).setup();
        PromotionManager.sendInstallIfNeeded();
        Thread.sleep(200);
        assertEquals(before + 1, count(received(), "POST install"));
    }
}
