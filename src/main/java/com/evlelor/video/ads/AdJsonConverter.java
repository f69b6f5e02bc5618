/*
 * Turns a Facebook NativeAd into a JSON string, combining the SDK's public getters with values
 * read from private fields by reflection. toJson builds the object one key at a time, each in its
 * own try block, so one failing key is dropped without losing the rest. getNestedField walks a
 * chain of declared field names through getFieldValue, findDeclaredField and readFieldValue. A
 * missing field or an access error becomes null rather than an exception, so the reflected keys
 * are simply left out. Both ad managers call toJson when a Facebook ad loads and pass the string
 * to setAdTag.
 */
package com.evlelor.video.ads;

import android.content.Context;
import android.net.Uri;

import com.facebook.ads.NativeAd;
import com.evlelor.video.util.Logger;

import java.lang.reflect.Field;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdJsonConverter {

    private static final String logTag = AdJsonConverter.class.getSimpleName();

    public static void setAdTag(Context context, String json) {
    }

    /**
     * Getters that return null still go through put; Android's org.json removes the key when the
     * value is null, so such keys are absent from the output rather than stored as JSON null.
     */
    public static String toJson(NativeAd nativeAd) {
        JSONObject jsonObject = new JSONObject();

        String title = nativeAd.getAdTitle();
        Logger.debug(logTag, "title: " + title);
        try {
            jsonObject.put("title", title);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String subTitle = nativeAd.getAdSubtitle();
        Logger.debug(logTag, "subTitle: " + subTitle);
        try {
            jsonObject.put("subTitle", subTitle);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String callToAction = nativeAd.getAdCallToAction();
        Logger.debug(logTag, "callToAction: " + callToAction);
        try {
            jsonObject.put("call_to_action", callToAction);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String body = nativeAd.getAdBody();
        Logger.debug(logTag, "body: " + body);
        try {
            jsonObject.put("body", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reads field d of the object held in the ad's field a. A value that is not a Uri throws
        // ClassCastException, which the catch below absorbs, so fbad_command is left out.
        Object fbadCommandObject = getNestedField(nativeAd, "a", "d");
        if (fbadCommandObject != null) {
            try {
                Uri fbadCommand = (Uri) fbadCommandObject;
                Logger.debug(logTag, "fbadCommand: " + fbadCommand);
                jsonObject.put("fbad_command", fbadCommand.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Same two-step read, ending in field o. The for-each inserts a String cast per element,
        // so a non-String element throws inside the try and the whole detection_strings array is
        // dropped, not just that element.
        Object detectionStringsObject = getNestedField(nativeAd, "a", "o");
        if (detectionStringsObject != null) {
            try {
                @SuppressWarnings("unchecked")
                Collection<String> detectionStrings = (Collection<String>) detectionStringsObject;
                Logger.debug(logTag, "detectionStrings: " + detectionStrings);
                if (detectionStrings != null) {
                    JSONArray detections = new JSONArray();
                    for (String detectionString : detectionStrings) {
                        detections.put(detectionString);
                    }
                    jsonObject.put("detection_strings", detections);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The cover image is nested as {url, width, height}, and only when getAdCoverImage() returns non-null.
        // Width and height are stored as numbers, not strings.
        NativeAd.Image coverImage = nativeAd.getAdCoverImage();
        if (coverImage != null) {
            String imgUrl = coverImage.getUrl();
            Logger.debug(logTag, "imgUrl: " + imgUrl);
            int imgWidth = coverImage.getWidth();
            Logger.debug(logTag, "imgWidth: " + imgWidth);
            int imgHeight = coverImage.getHeight();
            Logger.debug(logTag, "imgHeight: " + imgHeight);
            try {
                JSONObject jsonImage = new JSONObject();
                jsonImage.put("url", imgUrl);
                jsonImage.put("width", imgWidth);
                jsonImage.put("height", imgHeight);
                jsonObject.put("image", jsonImage);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String socialContext = nativeAd.getAdSocialContext();
        Logger.debug(logTag, "socialContext: " + socialContext);
        try {
            jsonObject.put("social_context", socialContext);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String placementId = nativeAd.getPlacementId();
        Logger.debug(logTag, "placementId: " + placementId);
        try {
            jsonObject.put("placement_id", placementId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reads field C under field a; a non-String value is caught and request_id is omitted.
        Object requestIdObject = getNestedField(nativeAd, "a", "C");
        if (requestIdObject != null) {
            try {
                String requestId = (String) requestIdObject;
                Logger.debug(logTag, "requestId: " + requestId);
                jsonObject.put("request_id", requestId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The icon uses the same {url, width, height} shape as image, under the key icon.
        NativeAd.Image iconImage = nativeAd.getAdIcon();
        if (iconImage != null) {
            String iconUrl = iconImage.getUrl();
            Logger.debug(logTag, "iconUrl: " + iconUrl);
            int iconWidth = iconImage.getWidth();
            Logger.debug(logTag, "iconWidth: " + iconWidth);
            int iconHeight = iconImage.getHeight();
            Logger.debug(logTag, "iconHeight: " + iconHeight);
            try {
                JSONObject jsonImage = new JSONObject();
                jsonImage.put("url", iconUrl);
                jsonImage.put("width", iconWidth);
                jsonImage.put("height", iconHeight);
                jsonObject.put("icon", jsonImage);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // If every put failed this is "{}"; the method never returns null.
        return jsonObject.toString();
    }


    /**
     * Each name is read on the previous result, left to right, and the walk stops at the first
     * null so getClass is never called on null. For example, (ad, "a", "d") reads ad.a and then
     * that object's d. With no names it returns obj itself.
     */
    private static Object getNestedField(Object obj, String... fields) {
        Object result = obj;
        for (String field : fields) {
            result = getFieldValue(result, field);
            if (result == null) {
                break;
            }
        }
        return result;
    }
    /**
     * Searches only the runtime class's own declared fields, not its superclasses. When the field
     * is missing, findDeclaredField gives null and readFieldValue catches the resulting error
     * itself, so null comes back from both paths.
     */
    private static Object getFieldValue(Object obj, String name) {
        Object value = null;
        try {
            Field field = findDeclaredField(obj.getClass(), name);
            value = readFieldValue(obj, field);
        } catch (Exception e) {
            Logger.errorThrowable(logTag, "error get declared field", e);
        }
        return value;
    }

    /**
     * A missing field (NoSuchFieldException) or any other throwable is logged as a warning and
     * yields null.
     */
    public static Field findDeclaredField(Class<?> clazz, String name) {
        Field field = null;
        try {
            field = clazz.getDeclaredField(name);
        } catch (Throwable e) {
            Logger.warnThrowable(logTag, "exception", e);
        }
        return field;
    }

    /**
     * Turns off the access check only when it was on and turns it back on after the read, leaving
     * the Field as found on the normal path. Any throwable, including a null field, is logged and
     * gives null.
     */
    public static Object readFieldValue(Object obj, Field field) {
        Object value = null;
        try {
            boolean access = field.isAccessible();
            if (!access) {
                field.setAccessible(true);
            }
            value = field.get(obj);
            if (!access) {
                field.setAccessible(false);
            }
        } catch (Throwable e) {
            Logger.warnThrowable(logTag, "exception", e);
        }
        return value;
    }
}
