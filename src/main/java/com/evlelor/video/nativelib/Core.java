/*
 * Turns server responses into list items and keeps state in Platform.preferences as JSON strings:
 * the ad configuration under "ads", notification previews under "notification" and the history
 * under "history". Every parsed video is registered in the static VIDEOS map, which addToHistory
 * reads, so a video can enter history only once a list containing it has been parsed in this
 * process. Events calls addToHistory when a video starts; it rewrites the stored history and then
 * calls deliver on every handle in HISTORY_HANDLES.
 */
package com.evlelor.video.nativelib;

import com.norbelor.nativelib.AdPlacement;
import com.norbelor.nativelib.Platform;
import com.norbelor.nativelib.platform.HttpResponse;
import com.norbelor.report.EventReporter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * The core behind the nativelib classes: it reads the server's JSON into lists, keeps the ad
 * configuration, the notification data and the history in the app's storage, and sends analytics.
 */
public final class Core {
    /**
     * Every video read from the server, by id, so history can keep a started video whole.
     */
    static final HashMap<String, Video> VIDEOS = new HashMap<>();
    /**
     * Created lazily by analytics() under the class lock, so a single Events instance serves the
     * whole process.
     */
    private static Analytics sAnalytics;

    /**
     * Fetches the ad configuration and this install's client id; both are kept for later starts.
     */
    public static void start() {
        // The request carries EventReporter's client id; the client_id in the response is then
        // stored under "client_id" in preferences.
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("client_id", EventReporter.getClientId());
        Platform.request(false, "config", parameters, new Platform.ResponseListener() {
            @Override
            public void onResponse(HttpResponse response) {
                JSONObject json = json(response);
                if (json != null) {
                    // Missing fields are stored as an empty client id and an empty "{}" ads
                    // object; a failed or unparsable response leaves the stored values untouched.
                    Platform.preferences().edit().putString("client_id", json.optString("client_id"))
                            .putString("ads", json.optString("ads", "{}")).apply();
                }
            }
        });
    }

    /**
     * Returns null for any status other than 200 or for a body that is not a JSON object, and
     * every caller treats null as a failed load.
     */
    static JSONObject json(HttpResponse response) {
        try {
            return response.getCode() == 200 ? new JSONObject(response.getBody()) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * A missing key reads as "{}" and unparsable stored text becomes an empty object, so callers
     * never get null.
     */
    static JSONObject stored(String key) {
        try {
            return new JSONObject(Platform.preferences().getString(key, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Each parse overwrites the VIDEOS entry for its id, so the latest title and preview win.
     */
    static Video video(JSONObject o) {
        Video video = new Video(o.optString("id"), o.optString("title"), o.optString("preview"));
        VIDEOS.put(video.getId(), video);
        return video;
    }

    /**
     * Returns null for an unknown type that gets no ad slot, and Feed skips null items.
     */
    static ListItem item(JSONObject o, byte adIdentity) {
        switch (o.optString("type")) {
            case "video":
                return new Item(ListItem.TYPE_VIDEO, video(o));
            case "category":
                return new Item(ListItem.TYPE_CATEGORY, new Category(o.optLong("code"), o.optString("name"),
                        o.optString("background"), o.optString("icon"), o.optString("back"), o.optString("title_color")));
            case "collection":
                // A missing videos array gives an empty collection; each nested video is also
                // registered in VIDEOS, and index is cast to byte, so 300 becomes 44.
                ArrayList<Video> videos = new ArrayList<>();
                JSONArray array = o.optJSONArray("videos");
                for (int i = 0; array != null && i < array.length(); i++) {
                    videos.add(video(array.optJSONObject(i)));
                }
                return new Item(ListItem.TYPE_COLLECTION, new Collection(o.optLong("id"), o.optString("title"),
                        o.optString("preview"), videos, (byte) o.optInt("index"), o.optBoolean("recent")));
            // Any other or missing type lands here; the ad item carries only the identity, not a
            // placement.
            default:
                // an ad slot only for an identity that the kept configuration enables and places
                return adEnabled(adIdentity) && !placements(adIdentity).isEmpty() ? new Item(ListItem.TYPE_AD, adIdentity) : null;
        }
    }

    // ad configuration: {"<identity>": {"enabled": bool, "placements": [{vendor, type, id, video_only, variant_a}]}}

    private static JSONObject adConfig(byte identity) {
        // Parses the stored "ads" JSON on every call and takes the entry keyed by the identity's
        // decimal text, so identity 3 reads key "3"; a missing entry becomes an empty object, so
        // enabled reads false and placements comes back empty.
        JSONObject config = stored("ads").optJSONObject(String.valueOf(identity));
        return config == null ? new JSONObject() : config;
    }

    static boolean adEnabled(byte identity) {
        return adConfig(identity).optBoolean("enabled");
    }

    /**
     * Builds a fresh list on each call from the stored configuration, casting vendor and type to
     * byte; a missing array gives an empty list.
     */
    static ArrayList<AdPlacement> placements(byte identity) {
        ArrayList<AdPlacement> placements = new ArrayList<>();
        JSONArray array = adConfig(identity).optJSONArray("placements");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject p = array.optJSONObject(i);
            placements.add(new AdPlacement(identity, (byte) p.optInt("vendor"), (byte) p.optInt("type"),
                    p.optString("id"), p.optBoolean("video_only"), p.optBoolean("variant_a")));
        }
        return placements;
    }

    // notification data, kept from the last featured first page

    static void keepNotificationData(JSONObject page) {
        // Keeps at most four previews, from video items only, in page order; a page with videos at
        // positions 0, 2, 3, 5 and 6 keeps the first four of them.
        JSONArray previews = new JSONArray();
        JSONArray items = page.optJSONArray("items");
        for (int i = 0; items != null && i < items.length() && previews.length() < 4; i++) {
            if ("video".equals(items.optJSONObject(i).optString("type"))) {
                previews.put(items.optJSONObject(i).optString("preview"));
            }
        }
        // Replaces the previously kept data on each call; notify_hour falls back to -1 when the
        // page lacks it, the same default that notifyHour returns when nothing was stored.
        Platform.preferences().edit().putString("notification", new JSONObject(Collections.singletonMap(
                "previews", previews)).toString()).putFloat("notify_hour", (float) page.optDouble("notify_hour", -1)).apply();
    }

    /**
     * Empty until a featured first page has been kept.
     */
    static ArrayList<String> previews() {
        ArrayList<String> previews = new ArrayList<>();
        JSONArray array = stored("notification").optJSONArray("previews");
        for (int i = 0; array != null && i < array.length(); i++) {
            previews.add(array.optString(i));
        }
        return previews;
    }

    static float notifyHour() {
        return Platform.preferences().getFloat("notify_hour", -1);
    }

    // history, newest first

    static final ArrayList<History> HISTORY_HANDLES = new ArrayList<>();

    /**
     * Parses the stored videos in order, newest first, and registers each in VIDEOS again, so once
     * history has been read addToHistory can find videos from earlier sessions.
     */
    static ArrayList<ListItem> history() {
        ArrayList<ListItem> items = new ArrayList<>();
        JSONArray array = stored("history").optJSONArray("videos");
        for (int i = 0; array != null && i < array.length(); i++) {
            items.add(new Item(ListItem.TYPE_VIDEO, video(array.optJSONObject(i))));
        }
        return items;
    }

    static void addToHistory(String videoId) {
        // An id never parsed in this process is ignored and nothing is stored.
        Video started = VIDEOS.get(videoId);
        if (started == null) {
            return;
        }
        // Rebuilds the whole list with the started video first and then the previous history
        // without it, so a repeat start moves a video to the top instead of duplicating it;
        // history [B, A] becomes [A, B] after A starts.
        JSONArray videos = new JSONArray();
        videos.put(new JSONObject(videoJson(started)));
        for (ListItem item : history()) {
            if (!item.asVideo().getId().equals(videoId)) {
                videos.put(new JSONObject(videoJson(item.asVideo())));
            }
        }
        Platform.preferences().edit().putString("history",
                new JSONObject(Collections.singletonMap("videos", videos)).toString()).apply();
        // Iterates over a copy, so a handle can add or remove handles during deliver without a
        // ConcurrentModificationException.
        for (History handle : new ArrayList<>(HISTORY_HANDLES)) {
            handle.deliver();
        }
    }

    /**
     * Keeps only id, title and preview, the same three fields that video() reads back.
     */
    private static HashMap<String, String> videoJson(Video video) {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", video.getId());
        map.put("title", video.getTitle());
        map.put("preview", video.getPreview());
        return map;
    }

    // analytics: each call is a named event with its values as attributes

    static void track(String event, Object... keysAndValues) {
        // Without an analytics backend every event is dropped silently.
        if (Platform.analytics() == null) {
            return;
        }
        // Stays null for an event without values, so the backend receives null rather than an
        // empty map.
        HashMap<String, String> attributes = null;
        if (keysAndValues.length > 0) {
            attributes = new HashMap<>();
            // Arguments come in key and value pairs with String keys; each value goes through
            // String.valueOf, so a long 42 is sent as "42".
            for (int i = 0; i < keysAndValues.length; i += 2) {
                attributes.put((String) keysAndValues[i], String.valueOf(keysAndValues[i + 1]));
            }
        }
        Platform.analytics().trackEvent(event, attributes);
    }

    /**
     * Synchronized, so concurrent first calls still create only one Events.
     */
    static synchronized Analytics analytics() {
        if (sAnalytics == null) {
            sAnalytics = new Events();
        }
        return sAnalytics;
    }
}
