/*
 * Checks the notification service's daily cycle. Receivers start a schedule request, and the
 * service sets an alarm from the featured list's suggested hour or the user's manual time. It
 * downloads previews with retries, posts the notification when the alarm fires, and cancels on the
 * request the main screen sends. Each test runs with notifications on, automatic timing, the
 * featured list loaded and the schedule throttle reset. Alarms and started services are read back
 * from Robolectric's shadows.
 */
package com.evlelor.video.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.evlelor.video.TestSupport;
import com.evlelor.video.activity.MainActivity;
import com.evlelor.video.settings.AppSettings;
import com.norbelor.nativelib.Platform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest extends TestSupport {
    private Application app;
    private ShadowAlarmManager alarms;

    @Before
    public void featuredListLoaded() throws Exception {
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Every test starts with notifications on and the time taken from the suggestion, and
        // loadFeatured makes the featured data available to the schedule.
        AppSettings.getInstance(app).setNotificationEnabled(true);
        AppSettings.getInstance(app).setNotificationTimeType(AppSettings.NotificationTimeType.TYPE_AUTO);
        loadFeatured();
        allowRequests();
    }

    private static void allowRequests() throws Exception {
        // lastScheduleMillis is static, so without this reset a schedule made earlier in the run
        // could still fall within the ten seconds that block another.
        Field last = NotificationService.class.getDeclaredField("lastScheduleMillis");
        last.setAccessible(true);
        last.set(null, 0L);
    }

    /**
     * Hands an intent to the service as the system would: on its worker thread, while the main
     * looper runs.
     */
    private void handle(final Intent intent) throws Exception {
        final NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        // Work the service hands to the main looper is run during the call, and a worker still
        // alive after ten seconds fails the test.
        Thread worker = new Thread(() -> service.onHandleIntent(intent));
        worker.start();
        waitFor(() -> !worker.isAlive());
    }

    private Intent nextService() {
        // Each call takes the next started service off the queue, so a second call returns null
        // when nothing else was started.
        return shadowOf(app).getNextStartedService();
    }

    private static Calendar expectedTime(int hour, int minute) {
        Calendar expected = Calendar.getInstance();
        // Today at hour:minute when the current hour is earlier or the current minute is smaller,
        // so 18:50 checked against 19:30 gives today at 19:30. Otherwise it is now plus five
        // seconds, the time these tests expect when the chosen time has already passed.
        if (expected.get(Calendar.HOUR_OF_DAY) < hour || expected.get(Calendar.MINUTE) < minute) {
            expected.set(Calendar.HOUR_OF_DAY, hour);
            expected.set(Calendar.MINUTE, minute);
        } else {
            expected.add(Calendar.SECOND, 5);
        }
        return expected;
    }

    @Test
    public void bootOrConnectivitySchedulesTheDailyNotificationOncePerTenSeconds() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent schedule = nextService();
        assertEquals("com.evlelor.video.action.SCHEDULE_NOTIFICATION", schedule.getAction());
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A connectivity change right after the boot starts no second request, because it falls
        // within ten seconds of the first.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextService());

        handle(schedule);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        // 19.5, the featured list's suggested hour, becomes 19:30, and 2000 ms of slack covers the
        // time between scheduling and this check.
        assertEquals(expectedTime(19, 30).getTimeInMillis(), alarm.getTriggerAtMs(), 2000);
        Intent post = shadowOf(alarm.operation).getSavedIntent();
        assertNotNull(post.getStringExtra("EXTRA_NOTIFICATION_TITLE"));
        // The alarm's intent carries the notification text and the path of an image composed ahead
        // of time, which must exist and be non-empty.
        assertTrue(new java.io.File(post.getStringExtra("EXTRA_COMPOSED_IMAGE_PATH")).length() > 0);

        // Handling the same request again still leaves a single alarm.
        handle(schedule);
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void losingConnectivityAsksNothing() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextService());
    }

    @Test
    public void suggestedHourRoundsToTheHalfHourAndManualTimeIsUsedWhenChosen() throws Exception {
        Platform.preferences().edit().putFloat("notify_hour", 20.4f).commit();
        handle(new Intent(app, NotificationService.class).setAction("com.evlelor.video.action.SCHEDULE_NOTIFICATION"));
        // 20.4 gives 20:00, not 20:30, so the hour is taken down to the half hour below it.
        assertEquals(expectedTime(20, 0).getTimeInMillis(), alarms.peekNextScheduledAlarm().getTriggerAtMs(), 2000);

        // The compensation action removes the pending alarm before the manual time is tried.
        handle(new Intent(app, NotificationService.class).setAction("com.evlelor.video.action.RECOMMENDATION_COMPENSATION"));
        assertNull(alarms.peekNextScheduledAlarm());
        Calendar manual = Calendar.getInstance();
        manual.set(Calendar.HOUR_OF_DAY, 23);
        manual.set(Calendar.MINUTE, 45);
        AppSettings.getInstance(app).setNotificationTime(manual.getTimeInMillis());
        AppSettings.getInstance(app).setNotificationTimeType(AppSettings.NotificationTimeType.TYPE_MANUAL);
        // With TYPE_MANUAL, the stored 23:45 is used instead of the suggested hour.
        handle(new Intent(app, NotificationService.class).setAction("com.evlelor.video.action.SCHEDULE_NOTIFICATION"));
        assertEquals(expectedTime(23, 45).getTimeInMillis(), alarms.peekNextScheduledAlarm().getTriggerAtMs(), 2000);
    }

    @Test
    public void noPreviewsOrANegativeHourScheduleNothingAndTheNextDayStillSchedules() throws Exception {
        // A suggested hour of -1 schedules nothing.
        Platform.preferences().edit().putFloat("notify_hour", -1f).commit();
        handle(new Intent(app, NotificationService.class).setAction("com.evlelor.video.action.SCHEDULE_NOTIFICATION"));
        assertNull(alarms.peekNextScheduledAlarm());
        Platform.preferences().edit().putFloat("notify_hour", 19.5f).commit();
        handle(new Intent(app, NotificationService.class).setAction("com.evlelor.video.action.SCHEDULE_NOTIFICATION"));
        assertNotNull(alarms.peekNextScheduledAlarm());
        // The compensation clears the alarm, so the empty-previews case below starts with none.
        handle(new Intent(app, NotificationService.class).setAction("com.evlelor.video.action.RECOMMENDATION_COMPENSATION"));

        // With no previews in the notification data, nothing is scheduled even though the hour is
        // valid.
        Platform.preferences().edit().putFloat("notify_hour", 19.5f).putString("notification", "{\"previews\": []}").commit();
        handle(new Intent(app, NotificationService.class).setAction("com.evlelor.video.action.SCHEDULE_NOTIFICATION"));
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void failedDownloadIsRetriedFiveTimes() throws Exception {
        String missing = "http://127.0.0.1:18089/missing/preview.png";
        Platform.preferences().edit().putString("notification", "{\"previews\": [\"" + missing + "\"]}").commit();
        handle(new Intent(app, NotificationService.class).setAction("com.evlelor.video.action.SCHEDULE_NOTIFICATION"));
        // One first try plus five retries gives six GET lines for the missing path, and no alarm
        // is set once all of them fail.
        assertEquals(6, count(received(), "GET missing/preview.png"));
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void alarmPostsTheNotificationWhenOnAndItsTapOpensTheMainScreen() throws Exception {
        handle(new Intent(app, NotificationService.class).setAction("com.evlelor.video.action.SCHEDULE_NOTIFICATION"));
        Intent post = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // With notifications turned off, the fired alarm posts nothing and sets no new alarm.
        AppSettings.getInstance(app).setNotificationEnabled(false);
        handle(post);
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals(0, shadowOf(notifications).size());

        AppSettings.getInstance(app).setNotificationEnabled(true);
        handle(post);
        // The notification is posted with id 1000. Its title and text come from the alarm intent's
        // extras, and the expanded view's image is filled in.
        Notification notification = shadowOf(notifications).getNotification(1000);
        assertEquals(post.getStringExtra("EXTRA_NOTIFICATION_TITLE"), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(post.getStringExtra("EXTRA_NOTIFICATION_DESCRIPTION"), notification.extras.getString(Notification.EXTRA_TEXT));
        android.widget.ImageView picture = notification.bigContentView.apply(app, null).findViewById(com.evlelor.video.R.id.img);
        assertNotNull(picture.getDrawable());
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").toString().contains("event notification_show"));

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // Opening the main screen with the tap intent is what logs notification_click.
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").toString().contains("event notification_click"));
    }

    @Test
    public void startingTheMainScreenCancelsThePendingAlarm() throws Exception {
        handle(new Intent(app, NotificationService.class).setAction("com.evlelor.video.action.SCHEDULE_NOTIFICATION"));
        assertNotNull(alarms.peekNextScheduledAlarm());
        Robolectric.buildActivity(MainActivity.class).setup();
        // Starting the main screen asks the service for RECOMMENDATION_COMPENSATION, and handling
        // that request cancels the alarm set above.
        Intent compensation = nextService();
        assertEquals("com.evlelor.video.action.RECOMMENDATION_COMPENSATION", compensation.getAction());
        handle(compensation);
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
