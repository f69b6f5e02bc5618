/*
 * Schedules and posts a once-a-day video notification from an IntentService that handles three
 * actions. A schedule request downloads preview images, composes them into one picture file and
 * sets an alarm whose PendingIntent (request code 1000) carries the image path, title and
 * description. When the alarm fires, the same service clears that PendingIntent and posts the
 * notification with the picture. The static lastScheduleMillis field throttles schedule requests,
 * and retryCount limits download retries within one scheduling round.
 */
package com.evlelor.video.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norbelor.lib.util.CollectionUtils;
import com.norbelor.lib.device.DeviceInfo;
import com.norbelor.lib.util.DimensionUtils;
import com.evlelor.video.R;
import com.evlelor.video.activity.MainActivity;
import com.evlelor.video.settings.AppSettings;
import com.evlelor.video.nativelib.Analytics;
import com.evlelor.video.nativelib.FeaturedHandle;
import com.evlelor.video.util.AppUtils;
import com.evlelor.video.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;

public class NotificationService extends IntentService {
    /**
     * Each row is a title and description pair; scheduling picks one row and copies both strings
     * into the alarm intent.
     */
    private static final String[][] notificationTexts = new String[][]{new String[]{"Time for fun!", "Fun and educational videos, coming your way! "}, new String[]{"Only the Best", "These videos: better than TV."}, new String[]{"Parents Choose", "Our selection of content is curated, not random."}, new String[]{"Time for fun!", "Who said learning couldn't be engaging?"}, new String[]{"Storytime", "Has your child heard a good story today?"}, new String[]{"Row, row, row your boat...", "More children's songs then they can count. Yet."}, new String[]{"Only the Best", "Your child deserves hand-picked content."}, new String[]{"Storytime", "We know all the children's classics."}, new String[]{"ABC, 123", "Singing along and learning the alphabet? Yes!"}};
    private static final String TAG = NotificationService.class.getSimpleName();
    /**
     * Reset to zero at each schedule action and increased on each caught failure, which bounds the
     * recursive retries.
     */
    private static int retryCount = 0;
    private static volatile long lastScheduleMillis = 0;

    /**
     * A request within 10 seconds of the last accepted one is dropped; for example, calls at 0 s,
     * 4 s and 12 s start the service at 0 s and 12 s only.
     */
    public static void requestSchedule(Context context) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastScheduleMillis > 10000) {
            lastScheduleMillis = currentTime;
            context.startService(new Intent(context, NotificationService.class).setAction("com.evlelor.video.action.SCHEDULE_NOTIFICATION"));
        }
    }

    public NotificationService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored, and actions not listed here fall to the default and do
        // nothing.
        if (intent != null) {
            String action = intent.getAction();
            Logger.info(TAG, "Action: " + action);
            switch (action) {
                case "com.evlelor.video.action.ACTION_POST_DAILY_VIDEO_NOTIFICATION":
                    postDailyVideoNotification(this, intent);
                    return;
                case "com.evlelor.video.action.SCHEDULE_NOTIFICATION":
                    // Schedule requests go through startDailyVideoSchedule, so each one starts
                    // with a fresh retry budget.
                    startDailyVideoSchedule(this, null);
                    return;
                case "com.evlelor.video.action.RECOMMENDATION_COMPENSATION":
                    compensateRecommendation(this);
                    return;
                default:
                    return;
            }
        }
    }

    private static void startDailyVideoSchedule(Context context, ClassLoader classLoader) {
        retryCount = 0;
        scheduleDailyVideoNotification(context, classLoader);
    }

    /**
     * Returns early without scheduling when a PendingIntent already exists, when there are no
     * previews, when a bitmap is null or when composing fails. Any exception thrown on the way
     * triggers a new full attempt through recursion.
     */
    private static void scheduleDailyVideoNotification(Context context, ClassLoader classLoader) {
        Intent scheduleIntent = new Intent(context, NotificationService.class).setAction("com.evlelor.video.action.ACTION_POST_DAILY_VIDEO_NOTIFICATION");
        // FLAG_NO_CREATE only returns an existing PendingIntent. Non-null means one from an
        // earlier schedule still exists; cancelAlarm, or a day without a notification, clears it.
        if (PendingIntent.getService(context, 1000, scheduleIntent, PendingIntent.FLAG_NO_CREATE) != null) {
            Logger.debug(TAG, "we already set DailyVideoNotification, skip this");
            return;
        }
        int notificationWidth = AppUtils.getScreenWidth(context);
        // Height keeps a 1280x720 ratio; for example, width 1080 gives (1080*720)/1280 = 607 in
        // integer math.
        int notificationHeight = (AppUtils.getScreenWidth(context) * 720) / 1280;
        int notifyViewMargin = DimensionUtils.dpToPx(context, 1.0f);
        ArrayList<String> imageUrlList = FeaturedHandle.getVideoPreviewsLocked();
        if (CollectionUtils.isEmpty(imageUrlList)) {
            Logger.debug(TAG, "imageUrlList is empty, skip schedule notification!");
            return;
        }
        ArrayList<Bitmap> composeBitmapArrayList = new ArrayList<>();
        try {
            Logger.debug(TAG, "start to download image ...");
            // Each get() blocks until its image loads, which works here because onHandleIntent
            // runs on the service's worker thread.
            for (int i = 0; i < imageUrlList.size(); i++) {
                Logger.debug(TAG, "start to download image[" + i + "] url:" + imageUrlList.get(i));
                // the first preview is the large tile, the rest are quarter-size
                Bitmap bitmap = Glide.with(context.getApplicationContext()).load(imageUrlList.get(i)).asBitmap().centerCrop().into(i == 0 ? notificationWidth / 2 : notificationWidth / 4, i == 0 ? notificationHeight / 2 : notificationHeight / 4).get();
                // For example, width 1080 and height 607 request 540x303 for the first image and
                // 270x151 for each of the others.
                composeBitmapArrayList.add(bitmap);
                Logger.debug(TAG, "image[" + i + "] downloaded, url:" + imageUrlList.get(i));
            }
            // A null bitmap ends the round with no retry, because no exception is thrown.
            for (int i = 0; i < imageUrlList.size(); i++) {
                if (composeBitmapArrayList.get(i) == null) {
                    Logger.debug(TAG, "downloaded image is null from => " + imageUrlList.size());
                    return;
                }
            }
            Logger.debug(TAG, "start to compose image");
            String pathOfCompose = AppUtils.createComposeImage(context, composeBitmapArrayList, notificationWidth, notificationHeight, notifyViewMargin);
            if (pathOfCompose == null) {
                Logger.debug(TAG, "compose image failed!");
                return;
            }
            Logger.debug(TAG, "start to schedule daily video notification!");
            scheduleIntent.putExtra("EXTRA_COMPOSED_IMAGE_PATH", pathOfCompose);
            int notificationTextsIndex = DeviceInfo.randomInt(notificationTexts.length - 1);
            scheduleIntent.putExtra("EXTRA_NOTIFICATION_TITLE", notificationTexts[notificationTextsIndex][0]);
            scheduleIntent.putExtra("EXTRA_NOTIFICATION_DESCRIPTION", notificationTexts[notificationTextsIndex][1]);
            // FLAG_UPDATE_CURRENT puts the new path and texts into any matching PendingIntent;
            // this action and request code 1000 are what the later FLAG_NO_CREATE and cancelAlarm
            // lookups match.
            PendingIntent pendingIntent = PendingIntent.getService(context, 1000, scheduleIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            float suggestedNotificationTime = FeaturedHandle.getSuggestedNotificationTimeLocked();
            // A negative value means no notification today; the downloaded images go unused and
            // the PendingIntent is cancelled, so a later schedule request can set an alarm.
            if (suggestedNotificationTime < 0.0f) {
                Logger.debug(TAG, "no notification for today! time:" + suggestedNotificationTime);
                pendingIntent.cancel();
                return;
            }
            int hour;
            int minute;
            // Automatic mode uses the suggested time; otherwise the hour and minute come from the
            // user's stored time in millis.
            if (AppSettings.getInstance(context).getNotificationTimeType() == AppSettings.NotificationTimeType.TYPE_AUTO.ordinal()) {
                // suggested time is in hours; a fractional part above 0.4 rounds to the half hour
                hour = (int) suggestedNotificationTime;
                // For example, 19.45 gives hour 19 and minute 30, while 19.25 gives 19:00.
                minute = suggestedNotificationTime - hour > 0.4 ? 30 : 0;
            } else {
                long notificationTime = AppSettings.getInstance(context).getNotificationTime();
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(notificationTime);
                // Fields 11 and 12 are Calendar.HOUR_OF_DAY and Calendar.MINUTE, so only the time
                // of day is taken from the stored value.
                hour = c.get(11);
                minute = c.get(12);
            }
            Logger.debug(TAG, "Time to post this notification: " + hour + ":" + minute);
            // If the current hour is before the target hour, or the current minute is before the
            // target minute, the alarm is set to that hour and minute today, keeping the current
            // seconds; otherwise it fires five seconds from now (field 13 is SECOND). For example,
            // at 18:10 with target 19:00 it goes off at 19:00, and at 19:05 with the same target
            // it goes off at 19:05:05.
            if (calendar.get(11) < hour || calendar.get(12) < minute) {
                calendar.set(11, hour);
                calendar.set(12, minute);
            } else {
                calendar.add(13, 5);
            }
            ((AlarmManager) DeviceInfo.getSystemService(context, "alarm")).set(0, calendar.getTimeInMillis(), pendingIntent);
        } catch (Throwable e) {
            Logger.error(TAG, "Could not download images for daily video, exception:" + e.toString());
            // The post-increment compares the old value: counts 0 through 4 retry, so at most five
            // retries follow the first attempt, and each retry repeats every download.
            if (retryCount++ < 5) {
                Logger.debug(TAG, "try download image again, this is time:" + retryCount);
                scheduleDailyVideoNotification(context, classLoader);
            }
        }
    }

    /**
     * Runs when the alarm fires. It clears the alarm's PendingIntent first, so a later schedule
     * request is not stopped by the FLAG_NO_CREATE check, and then posts only if notifications are
     * enabled.
     */
    private static void postDailyVideoNotification(Context context, Intent intent) {
        cancelAlarm(context, "com.evlelor.video.action.ACTION_POST_DAILY_VIDEO_NOTIFICATION", 1000);
        Logger.debug(TAG, "start to postDailyVideoNotification...");
        if (AppSettings.getInstance(context).isNotificationEnabled()) {
            String bigPicturePath = "file://" + intent.getStringExtra("EXTRA_COMPOSED_IMAGE_PATH");
            String title = intent.getStringExtra("EXTRA_NOTIFICATION_TITLE");
            String description = intent.getStringExtra("EXTRA_NOTIFICATION_DESCRIPTION");
            Uri alarmSound = RingtoneManager.getDefaultUri(2);
            // All alarm extras are copied onto the activity intent, and an extra flag marks the
            // launch as coming from the notification.
            Intent resultIntent = new Intent(context, MainActivity.class).putExtras(intent);
            resultIntent.putExtra("EXTRA_KEY_IS_FROM_NOTIFY", true);
            PendingIntent pResultIntent = PendingIntent.getActivity(context, 1000, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Bitmap bigPictureBitmap = null;
            try {
                Logger.debug(TAG, "image path:" + bigPicturePath);
                // The disk cache is skipped; if loading fails, the bitmap stays null and the
                // notification still posts without the picture.
                bigPictureBitmap = Glide.with(context.getApplicationContext()).load(bigPicturePath).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).into(-1, -1).get();
            } catch (Throwable e) {
                Logger.debug(TAG, "get image failed!!! error:" + e.toString());
                bigPictureBitmap = null;
            }
            Logger.debug(TAG, "Notification posted: " + description);
            NotificationCompat.Builder builderCompat = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_notification).setSound(alarmSound).setWhen(System.currentTimeMillis()).setAutoCancel(true).setPriority(2).setContentTitle(title).setContentText(description).setContentIntent(pResultIntent);
            RemoteViews mCustomLayoutView = new RemoteViews(context.getPackageName(), R.layout.notify_view);
            mCustomLayoutView.setTextViewText(R.id.recipe_name, description);
            mCustomLayoutView.setTextViewText(R.id.notify_title, title);
            if (bigPictureBitmap != null) {
                mCustomLayoutView.setImageViewBitmap(R.id.img, bigPictureBitmap);
            }
            builderCompat.setCustomBigContentView(mCustomLayoutView);
            ((NotificationManager) DeviceInfo.getSystemService(context, "notification")).notify(1000, builderCompat.build());
            Analytics.get().logNotificationShow();
            return;
        }
        Logger.debug(TAG, "notification is not enabled, skip post!");
    }

    private static void cancelAlarm(Context context, String action, int requestCode) {
        Logger.debug(TAG, "Cancelling alarm... action:" + action + " code:" + requestCode);
        // The intent is rebuilt with the same action and request code as the scheduled one, so it
        // matches that PendingIntent; cancelling it both on the AlarmManager and on the
        // PendingIntent removes the alarm and the record that FLAG_NO_CREATE looks for.
        PendingIntent intent = PendingIntent.getService(context, requestCode, new Intent(context, NotificationService.class).setAction(action), PendingIntent.FLAG_UPDATE_CURRENT);
        if (intent != null) {
            AlarmManager alarmManager = (AlarmManager) DeviceInfo.getSystemService(context, "alarm");
            try {
                Logger.debug(TAG, "Do cancelling...");
                alarmManager.cancel(intent);
                intent.cancel();
            } catch (Throwable e) {
                Logger.error(TAG, "error in canceling, error:" + e.toString());
            }
        }
    }

    private static void cancelDailyVideoNotification(Context context) {
        cancelAlarm(context, "com.evlelor.video.action.ACTION_POST_DAILY_VIDEO_NOTIFICATION", 1000);
    }

    /**
     * Compensation only cancels the pending daily alarm and schedules nothing new.
     */
    private static void compensateRecommendation(Context context) {
        cancelDailyVideoNotification(context);
    }
}
