/*
 * An abstract sink for analytics: one-off events, events with a start call and a stop call under
 * the same id, and the user id and gender. Platform.analytics returns the instance given to init.
 */
package com.norbelor.nativelib.platform;

import java.util.HashMap;

/**
 * Where the core sends its named events; the app hands in FlurryAnalytics.
 */
public abstract class PlatformAnalytics {
    public abstract void trackEvent(String eventId, HashMap<String, String> attributes);

    public abstract void startTrackingEvent(String eventId, HashMap<String, String> attributes);

    public abstract void stopTrackingEvent(String eventId, HashMap<String, String> attributes);

    public abstract void setUserId(String userId);

    public abstract void setGender(boolean male);
}
