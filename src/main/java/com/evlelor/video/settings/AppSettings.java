/*
 * Process-wide singleton over the default SharedPreferences, holding the first-open flag,
 * notification enabled flag, time and time type, and the next rate time. Every setter writes with
 * apply, so writes are asynchronous but later reads through the same preferences already see them.
 */
package com.evlelor.video.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;

public class AppSettings {

    public enum NotificationTimeType {
        TYPE_AUTO, TYPE_MANUAL
    }

    private static AppSettings instance;
    private SharedPreferences preferences;

    public static AppSettings getInstance(Context context) {
        // Only the context of the first call is used; later contexts are ignored.
        if (null == instance) {
            instance = new AppSettings(context);
        }
        return instance;
    }

    AppSettings(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void markFirstOpenDone() {
        preferences.edit().putBoolean("key_is_first_open_app", false).apply();
    }

    public void setNotificationEnabled(boolean enabled) {
        preferences.edit().putBoolean("KEY_IS_NOTIFICATION_ENABLED", enabled).apply();
    }

    public boolean isNotificationEnabled() {
        // Notifications count as enabled until explicitly turned off.
        return preferences.getBoolean("KEY_IS_NOTIFICATION_ENABLED", true);
    }

    public void setNotificationTime(long time) {
        preferences.edit().putLong("KEY_NOTIFICATION_TIME", time).apply();
    }

    public long getNotificationTime() {
        long time = preferences.getLong("KEY_NOTIFICATION_TIME", 0);
        // A stored 0 means unset. The default is today at 10:00 local time, with seconds and
        // milliseconds kept from now: a call at 15:42:17.300 yields today 10:00:17.300. It is
        // saved, so later calls return that same instant.
        if (0 == time) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 10);
            calendar.set(Calendar.MINUTE, 0);
            time = calendar.getTimeInMillis();
            setNotificationTime(time);
        }
        return time;
    }


    public int getNotificationTimeType() {
        // Stored as the enum ordinal, so reordering the constants would change what saved values
        // mean; the default is the ordinal of TYPE_AUTO.
        return preferences.getInt("KEY_NOTIFICATION_TIME_TYPE", NotificationTimeType.TYPE_AUTO.ordinal());
    }

    public void setNotificationTimeType(NotificationTimeType notificationTimeType) {
        preferences.edit().putInt("KEY_NOTIFICATION_TIME_TYPE", notificationTimeType.ordinal()).apply();
    }

    public void setNextRateTime(long time) {
        preferences.edit().putLong("KEY_NEXT_RATE_TIME", time).apply();
    }

    public long getNextRateTime() {
        // Returns 0 when no rate time has been stored.
        return preferences.getLong("KEY_NEXT_RATE_TIME", 0);
    }
}
