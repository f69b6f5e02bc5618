/*
 * Robolectric tests of the settings screen and what it opens: the notification switch and its time
 * choice, the history screen, and the rate dialog with its feedback, store and web paths.
 * AppSettings is read back after each action to check what was stored. New SettingsActivity
 * instances are built to check that the screen shows stored values. text reads a TextView by id,
 * and ofCourse walks a new RateDialog through rate and then of course, returning the Intent it
 * started or null.
 */
package com.evlelor.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.evlelor.video.activity.HistoryListActivity;
import com.evlelor.video.activity.SettingsActivity;
import com.evlelor.video.dialog.RateDialog;
import com.evlelor.video.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends TestSupport {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void notificationSwitchShowsAndStoresTheChoice() {
        // Stored as enabled first, so the switch starts checked.
        AppSettings.getInstance(RuntimeEnvironment.getApplication()).setNotificationEnabled(true);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Switch toggle = settings.findViewById(R.id.settings_notification_switch);
        assertTrue(toggle.isChecked());

        // Clicking the whole row turns notifications off; the time row is then disabled and its
        // title greyed out.
        settings.findViewById(R.id.settings_notification).performClick();
        assertFalse(AppSettings.getInstance(settings).isNotificationEnabled());
        View timeRow = settings.findViewById(R.id.settings_notification_time);
        assertFalse(timeRow.isEnabled());
        assertEquals(settings.getResources().getColor(R.color.color_bababa),
                ((TextView) settings.findViewById(R.id.notification_time_tile)).getCurrentTextColor());

        // The switch itself turns them back on and enables the time row again.
        toggle.performClick();
        assertTrue(AppSettings.getInstance(settings).isNotificationEnabled());
        assertTrue(timeRow.isEnabled());
        // A newly built screen shows the stored choice.
        assertTrue(Robolectric.buildActivity(SettingsActivity.class).setup().get()
                .<Switch>findViewById(R.id.settings_notification_switch).isChecked());
    }

    @Test
    public void notificationTimeIsAutomaticOrAChosenTime() {
        // The 24-hour system format makes the manual time read 19:05; with 12 it reads 7:05 PM.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.TIME_12_24, "24");
        AppSettings.getInstance(RuntimeEnvironment.getApplication()).setNotificationTimeType(AppSettings.NotificationTimeType.TYPE_AUTO);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("v1.2.4", text(settings, R.id.version));
        assertEquals("Automatic", text(settings, R.id.notification_time_subtitle));

        settings.findViewById(R.id.settings_notification_time).performClick();
        // The manual option of the type dialog opens a TimePickerDialog, which then becomes the
        // latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.manual_type).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(19, 5);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertEquals("19:05", text(settings, R.id.notification_time_subtitle));
        // The stored type is compared as its ordinal int.
        assertEquals(AppSettings.NotificationTimeType.TYPE_MANUAL.ordinal(), AppSettings.getInstance(settings).getNotificationTimeType());

        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.TIME_12_24, "12");
        SettingsActivity twelveHours = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The same stored 19:05 reads 7:05 PM once the system format is 12-hour.
        assertEquals("7:05 PM", text(twelveHours, R.id.notification_time_subtitle));

        twelveHours.findViewById(R.id.settings_notification_time).performClick();
        // Choosing auto again switches the subtitle straight back.
        ShadowDialog.getLatestDialog().findViewById(R.id.auto_type).performClick();
        assertEquals("Automatic", text(twelveHours, R.id.notification_time_subtitle));
    }

    @Test
    public void historyRowOpensHistoryWhichShowsNoDataAndCloses() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_history).performClick();
        Intent opened = shadowOf(settings).getNextStartedActivity();
        assertEquals(HistoryListActivity.class.getName(), opened.getComponent().getClassName());

        HistoryListActivity history = Robolectric.buildActivity(HistoryListActivity.class, opened).setup().get();
        // An empty history shows the no-data view.
        assertEquals(View.VISIBLE, history.findViewById(R.id.no_data_ll).getVisibility());
        history.findViewById(R.id.back).performClick();
        assertTrue(history.isFinishing());
    }

    @Test
    public void rateDialogLeadsToFeedbackOrTheStoreAndMovesTheNextPrompt() {
        Context app = RuntimeEnvironment.getApplication();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_rate).performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate instanceof RateDialog);
        // Not really reveals the feedback panel. Give feedback then starts a chooser around a
        // SENDTO Intent and pushes the next rate time forward.
        rate.findViewById(R.id.button_not_really).performClick();
        assertEquals(View.VISIBLE, rate.findViewById(R.id.rate_dialog_not_really).getVisibility());
        long before = System.currentTimeMillis();
        rate.findViewById(R.id.button_give_feedback).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SENDTO, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        assertTrue(AppSettings.getInstance(app).getNextRateTime() >= before + 1094004736L);

        // When the store resolves, of course opens an Intent for the store package.
        assertEquals("com.android.vending", ofCourse(settings).getPackage());

        // With checkActivities(true), starting an Intent that no activity resolves fails. With no
        // store and no browser nothing is started, and the cannot_gp toast is shown instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals(null, ofCourse(settings));
        assertEquals(app.getString(R.string.cannot_gp), ShadowToast.getTextOfLatestToast());

        // A browser that handles https VIEW Intents is registered, so the web fallback opens an
        // https page.
        ComponentName browser = new ComponentName("org.example.browser", "Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        assertEquals("https", ofCourse(settings).getData().getScheme());

        // Dismissing a dialog without answering moves the next prompt between 24 and 25 hours
        // ahead.
        Dialog later = new RateDialog(settings, true);
        later.show();
        before = System.currentTimeMillis();
        later.dismiss();
        long next = AppSettings.getInstance(app).getNextRateTime();
        assertTrue(next >= before + 24 * 3600 * 1000L && next < before + 25 * 3600 * 1000L);
    }

    /**
     * Answers "rate" then "of course" in a new rate dialog; what it opened, if anything.
     */
    private static Intent ofCourse(Activity activity) {
        Dialog rate = new RateDialog(activity, true);
        rate.show();
        rate.findViewById(R.id.button_rate).performClick();
        assertEquals(View.VISIBLE, rate.findViewById(R.id.rate_dialog_rate).getVisibility());
        rate.findViewById(R.id.button_of_course).performClick();
        // The dialog closes once of course is answered.
        assertFalse(rate.isShowing());
        return shadowOf(activity).getNextStartedActivity();
    }
}
