/*
 * Settings screen for the daily notification, with links to history and rating. The switch state
 * and the time come from AppSettings. The time row opens a NotificationTypeDialog: choosing auto
 * stores that type, and choosing manual opens a TimePickerDialog seeded with the last hour and
 * minute. A picked time is then saved as manual. mNotificationTime, hourOfDay and minute mirror
 * the saved time, so the subtitle and the picker stay in step.
 */
package com.evlelor.video.activity;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.norbelor.lib.view.ViewFinder;
import com.evlelor.video.R;
import com.evlelor.video.dialog.NotificationTypeDialog;
import com.evlelor.video.dialog.RateDialog;
import com.evlelor.video.settings.AppSettings;
import com.evlelor.video.nativelib.Analytics;
import com.evlelor.video.util.Logger;

import java.util.Calendar;

public class SettingsActivity extends BaseActivity implements TimePickerDialog.OnTimeSetListener,
        View.OnClickListener, CompoundButton.OnCheckedChangeListener, NotificationTypeDialog.NotificationTypeListener {

    private static final String logTag = SettingsActivity.class.getSimpleName();

    private Switch mNotifySwitch;
    private ViewGroup mNotifyTimeContainer;
    private TextView mNotifyTitle;
    private TextView mNotifySubtitle;

    /**
     * Epoch milliseconds of the chosen time; only its hour and minute are shown or fed to the
     * picker.
     */
    private long mNotificationTime;
    /**
     * hourOfDay and minute seed the TimePickerDialog; they are refreshed only when updateTimeText
     * receives a non-null calendar.
     */
    private int hourOfDay;
    private int minute;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    protected String getTitleText(){
        return getString(R.string.activity_settings);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
    }

    private void setupViews(){
        AppSettings appSettings = AppSettings.getInstance(this);
        ViewFinder.findView(this, R.id.settings_notification).setOnClickListener(this);
        mNotifySwitch = (Switch) ViewFinder.findView(this, R.id.settings_notification_switch);
        mNotifyTimeContainer = (ViewGroup) ViewFinder.findView(this, R.id.settings_notification_time);
        mNotifyTitle = (TextView)ViewFinder.findView(mNotifyTimeContainer, R.id.notification_time_tile);
        mNotifySubtitle = (TextView)ViewFinder.findView(mNotifyTimeContainer, R.id.notification_time_subtitle);

        boolean isEnable = appSettings.isNotificationEnabled();
        mNotifySwitch.setChecked(isEnable);
        // Applied before the listener is attached, so the initial setChecked does not write the
        // setting back through onCheckedChanged.
        setTimeEnabled(isEnable);
        mNotifySwitch.setOnCheckedChangeListener(this);
        mNotifyTimeContainer.setOnClickListener(this);

        mNotificationTime = appSettings.getNotificationTime();
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mNotificationTime);
        updateTimeText(calendar);

        ViewFinder.findView(this, R.id.settings_history).setOnClickListener(this);
        ViewFinder.findView(this, R.id.settings_rate).setOnClickListener(this);

        ((TextView)ViewFinder.findView(this, R.id.version)).setText("v1.2.4");
    }

    @Override
    public void onClick(View v) {
        // super.onClick handles the back id; the other ids are handled by the switch below.
        super.onClick(v);
        switch (v.getId()){
            case R.id.settings_notification:
                mNotifySwitch.toggle();
                break;
            case R.id.settings_notification_time:
                new NotificationTypeDialog(this, this).show();
                break;
            case R.id.settings_history:
                Intent intent = new Intent(this, HistoryListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.settings_rate:
                new RateDialog(this, true).show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-rendered on each resume, so a 12/24-hour format change made while the screen was in
        // the background shows up.
        mNotifySubtitle.setText(formatNotificationTime(mNotificationTime));
        Analytics.get().logScreenSettings();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()){
            case R.id.settings_notification_switch:
                AppSettings.getInstance(this).setNotificationEnabled(isChecked);
                setTimeEnabled(isChecked);
                break;
            default:
                break;
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        AppSettings settings = AppSettings.getInstance(this);
        // Marks the type manual before storing the time, so formatNotificationTime shows the clock
        // time instead of the auto label.
        settings.setNotificationTimeType(AppSettings.NotificationTimeType.TYPE_MANUAL);

        Logger.debug(logTag, "time set, hourOfDay:" + hourOfDay + " minute:" + minute);
        final Calendar calendar = Calendar.getInstance();
        // Only the hour and minute are replaced; the date and seconds stay at the current values.
        // Example: picking 20:30 at 09:15:42 stores today at 20:30:42.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);

        mNotificationTime = calendar.getTimeInMillis();
        settings.setNotificationTime(mNotificationTime);
        updateTimeText(calendar);
    }

    private void setTimeEnabled(boolean enable){
        mNotifyTimeContainer.setEnabled(enable);
        // When disabled, the title and subtitle share one grey resource; when enabled, each uses
        // its own colour resource.
        mNotifyTitle.setTextColor(getResources().getColor(enable ? R.color.color_de000000 : R.color.color_bababa));
        mNotifySubtitle.setTextColor(getResources().getColor(enable ? R.color.color_8b000000 : R.color.color_bababa));
    }

    private void updateTimeText(Calendar calendar){
        // Formats the stored milliseconds rather than the calendar; a null calendar leaves
        // hourOfDay and minute as they were.
        mNotifySubtitle.setText(formatNotificationTime(mNotificationTime));
        if(calendar != null){
            hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
        }

    }

    private String formatNotificationTime(long time) {
        Logger.debug(logTag, "notification type: " + AppSettings.getInstance(this).getNotificationTimeType());
        // The stored type is compared with TYPE_AUTO's ordinal, so it is held as an int; otherwise
        // the time is formatted by the device's 12/24-hour setting, for example 20:05 in 24-hour
        // mode.
        return AppSettings.getInstance(this).getNotificationTimeType() == AppSettings.NotificationTimeType.TYPE_AUTO.ordinal() ?
                getString(R.string.notification_type_auto) :
                DateFormat.format(DateFormat.is24HourFormat(this) ? "k:mm" : "h:mm AA", time).toString();
    }

    @Override
    public void onTypeSelected(AppSettings.NotificationTimeType notificationTime){
        switch(notificationTime){
            case TYPE_AUTO:
                // Only the type is stored; the saved time and the picker seed are kept, so
                // switching back to manual opens the picker at the previous time.
                AppSettings.getInstance(this).setNotificationTimeType(notificationTime);
                updateTimeText(null);
                break;
            case TYPE_MANUAL:
                // The type is not stored here; it becomes manual only when onTimeSet runs, so
                // cancelling the picker keeps the previous type.
                TimePickerDialog dialog = new TimePickerDialog(this,
                        android.R.style.Theme_DeviceDefault_Light_Dialog, this, hourOfDay, minute,
                        DateFormat.is24HourFormat(this));
                dialog.show();
                break;
            default:
                break;
        }
    }
}
