package com.norbelor.nativelib.vendor;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.norbelor.nativelib.platform.PlatformAnalytics;

import java.util.HashMap;

/**
 * Forwards analytics calls to FlurryAgent. It opens a short session when none is active and closes
 * it after logging.
 */
public class FlurryAnalytics extends PlatformAnalytics {

    private static final String TAG = FlurryAnalytics.class.getSimpleName();
    private Context mContext;

    public FlurryAnalytics(Context appContext) {
        // Keeps only the application context, so the caller's Activity is not held by this object.
        mContext = appContext.getApplicationContext();
    }

    @Override
    public void trackEvent(String eventId, HashMap<String, String> attributes) {
        // in case there is no existing active session, activate a temporary one
        boolean tempActive = ensureSessionActive();
        if (attributes == null) {
            FlurryAgent.logEvent(eventId);
        } else {
            FlurryAgent.logEvent(eventId, attributes);
        }
        // if a temporary session was started, end it post logging
        if (tempActive) {
            FlurryAgent.onEndSession(mContext.getApplicationContext());
        }
    }

    @Override
    public void startTrackingEvent(String eventId, HashMap<String, String> attributes) {
        // in case there is no existing active session, activate a temporary one
        boolean tempActive = ensureSessionActive();
        if (attributes == null) {
            FlurryAgent.logEvent(eventId, true); // no params, timed event
        } else {
            FlurryAgent.logEvent(eventId, attributes, true); // with params, timed event
        }
        // if a temporary session was started, end it post logging
        if (tempActive) {
            FlurryAgent.onEndSession(mContext.getApplicationContext());
        }
    }

    @Override
    public void stopTrackingEvent(String eventId, HashMap<String, String> attributes) {
        // no null check for session, should have an active one
        if (attributes == null) {
            FlurryAgent.endTimedEvent(eventId);
        } else {
            FlurryAgent.endTimedEvent(eventId, attributes);
        }
    }

    @Override
    public void setUserId(String userId) {
        FlurryAgent.setUserId(userId);
    }

    @Override
    public void setGender(boolean male) {
        // Sends 1 for male and 0 otherwise.
        FlurryAgent.setGender(male ? (byte) 1 : (byte) 0);
    }

    /**
     * Returns true only when this call opened the session, which tells the caller to end it. With
     * no context, nothing is opened and the result is false.
     */
    private boolean ensureSessionActive() {
        boolean tempOpen = false;
        if (!FlurryAgent.isSessionActive() && mContext != null) {
            FlurryAgent.onStartSession(mContext);
            tempOpen = true;
        }
        return tempOpen;
    }
}
