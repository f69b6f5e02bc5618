// Stand-in for the Flurry analytics SDK: sessions and events are written to the log (tag FlurryAgent).
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static boolean sessionActive;

    public static void onStartSession(Context context) {
        sessionActive = true;
        Log.i(TAG, "session start");
    }

    public static void onEndSession(Context context) {
        sessionActive = false;
        Log.i(TAG, "session end");
    }

    public static boolean isSessionActive() {
        return sessionActive;
    }

    public static void logEvent(String eventId) {
        logEvent(eventId, null, false);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        logEvent(eventId, parameters, false);
    }

    public static void logEvent(String eventId, boolean timed) {
        logEvent(eventId, null, timed);
    }

    public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
        Log.i(TAG, (timed ? "timed event start " : "event ") + eventId + " " + parameters);
    }

    public static void endTimedEvent(String eventId) {
        endTimedEvent(eventId, null);
    }

    /**
     * Only logs the end, measuring no duration and pairing nothing with the start, whereas Flurry
     * records how long the timed event ran.
     */
    public static void endTimedEvent(String eventId, Map<String, String> parameters) {
        Log.i(TAG, "timed event end " + eventId + " " + parameters);
    }

    public static void setUserId(String userId) {
        Log.i(TAG, "user id " + userId);
    }

    public static void setGender(byte gender) {
        Log.i(TAG, "gender " + gender);
    }
}
