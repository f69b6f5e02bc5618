/*
 * Handles broadcasts by asking NotificationService to schedule the daily notification; a
 * connectivity broadcast does so only when the network is connected.
 */
package com.evlelor.video.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.norbelor.lib.net.NetworkUtils;
import com.evlelor.video.service.NotificationService;
import com.evlelor.video.util.Logger;

public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = MyReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.info(TAG, "Action received: " + action);
        // Any other action schedules without condition; a connectivity change while offline is
        // ignored.
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(action) || NetworkUtils.isConnected(context)) {
            NotificationService.requestSchedule(context);
        }
    }
}
