package com.samsung.android.app.simplesharing.linksharing.common.util;

import android.app.Application;

import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;

/**
 * Usage events (screens seen, menu items used). No analytics service is bundled, so the events go
 * to the app's log once start has been called.
 */
public class AnalyticsLogger {

    public static final String SA_HISTORY_SCREEN = "history";
    public static final String SA_HISTORY_MORE_OPTIONS = "history_more_options";
    public static final String SA_HISTORY_SETTINGS = "history_settings";
    public static final String SA_HISTORY_CONTACT_US = "history_contact_us";
    public static final String SA_HISTORY_FAB_BUTTON = "history_fab_button";

    private static Application application;
    private static boolean started;

    public static void init(Application app) {
        application = app;
    }

    public static void start() {
        started = application != null;
    }

    public static void logEvent(String event) {
        if (started) {
            Logger.info("event " + event, "AnalyticsLogger");
        }
    }

    public static void logScreen(String screen) {
        if (started) {
            Logger.info("screen " + screen, "AnalyticsLogger");
        }
    }

    public static final String SA_CONTENT_PICKER_SCREEN = "content_picker";
    public static final String SA_CONTENT_TAP_SELECTED_ITEM = "content_tap_selected_item";
    public static final String SA_CONTENT_TAP_IMAGES = "content_tap_images";
    public static final String SA_CONTENT_TAP_VIDEOS = "content_tap_videos";
    public static final String SA_CONTENT_TAP_AUDIO = "content_tap_audio";
    public static final String SA_CONTENT_TAP_DOCUMENTS = "content_tap_documents";
    public static final String SA_CONTENT_TAP_APPS = "content_tap_apps";
    public static final String SA_CONTENT_TAP_OTHERS = "content_tap_others";
    public static final String SA_CONTENT_VIEW_SELECTED = "content_view_selected";
    public static final String SA_CONTENT_UP_BUTTON = "content_up_button";
}
