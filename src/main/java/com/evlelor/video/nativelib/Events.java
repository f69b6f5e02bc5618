/*
 * Maps each screen and action callback of Analytics onto Core.track, with a fixed event name and
 * the arguments as attributes.
 */
package com.evlelor.video.nativelib;

/**
 * Analytics as named events; a started video also enters the history.
 */
final class Events extends Analytics {

    @Override
    public void logScreenFeatured() {
        Core.track("screen_featured");
    }

    @Override
    public void logScreenCategoryList() {
        Core.track("screen_category_list");
    }

    @Override
    public void logScreenCategory(String name) {
        Core.track("screen_category", "name", name);
    }

    @Override
    public void logScreenSettings() {
        Core.track("screen_settings");
    }

    @Override
    public void logScreenHistory() {
        Core.track("screen_history");
    }

    @Override
    public void logNotificationShow() {
        Core.track("notification_show");
    }

    @Override
    public void logNotificationClick() {
        Core.track("notification_click");
    }

    @Override
    public void logActionVideoClick(String videoId, long fromCategoryId, long fromIndex) {
        // Core.track turns each value into text, so a category id of 7 is sent as "7".
        Core.track("video_click", "video_id", videoId, "category_id", fromCategoryId, "index", fromIndex);
    }

    @Override
    public void logActionVideoStart(String videoId, long fromCategoryId, long fromIndex) {
        // Tracks before updating the history, and the history changes only for ids already parsed
        // into Core.VIDEOS.
        Core.track("video_start", "video_id", videoId, "category_id", fromCategoryId, "index", fromIndex);
        Core.addToHistory(videoId);
    }

    @Override
    public void logActionVideoEnd(String videoId, short end, long watched, long fromCategoryId) {
        // The end code and the watched amount are sent as text like every other attribute.
        Core.track("video_end", "video_id", videoId, "end", end, "watched", watched, "category_id", fromCategoryId);
    }
}
