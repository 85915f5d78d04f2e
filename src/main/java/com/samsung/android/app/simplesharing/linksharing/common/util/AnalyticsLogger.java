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

    public static final String SA_SETTINGS_SCREEN = "settings";
    public static final String SA_SETTINGS_UP_BUTTON = "settings_up_button";
    public static final String SA_SETTINGS_NOTIFICATIONS = "settings_notifications";
    public static final String SA_SETTINGS_ADD_TO_SHORTCUT = "settings_add_to_shortcut";
    public static final String SA_SETTINGS_NETWORK_WIFI_ONLY = "settings_network_wifi_only";
    public static final String SA_SETTINGS_NETWORK_ANY_NETWORK = "settings_network_any_network";
    public static final String SA_SETTINGS_DELETE_EXPIRED_ITEMS = "settings_delete_expired_items";
    public static final String SA_SETTINGS_GOTO_EXPIRED_SETTINGS = "settings_goto_expired_settings";
    public static final String SA_SETTINGS_ABOUT_LINK_SHARING = "settings_about_link_sharing";
    public static final String SA_SETTINGS_ABOUT_SAMSUNG_SOCIAL = "settings_about_samsung_social";
    public static final String SA_SETTINGS_ABOUT_SCREEN = "settings_about";
    public static final String SA_SETTINGS_ABOUT_UP_BUTTON = "settings_about_up_button";
    public static final String SA_SETTINGS_ABOUT_APP_INFO = "settings_about_app_info";
    public static final String SA_SETTINGS_ABOUT_OPEN_SOURCE_LICENSES = "settings_about_open_source_licenses";
    public static final String SA_SETTINGS_ABOUT_TERMS_AND_CONDITIONS = "settings_about_terms_and_conditions";
    public static final String SA_SETTINGS_ABOUT_PRIVACY_POLICY = "settings_about_privacy_policy";
    public static final String SA_DELETE_EXPIRED_SCREEN = "delete_expired";
    public static final String SA_DELETE_EXPIRED_UP_BUTTON = "delete_expired_up_button";
    public static final String SA_DELETE_EXPIRED_ON_OFF = "delete_expired_on_off";
    public static final String SA_DELETE_EXPIRED_BOTH = "delete_expired_both";
    public static final String SA_DELETE_EXPIRED_RECEIVED_ONLY = "delete_expired_received_only";
    public static final String SA_BROKER_SCREEN = "broker";
    public static final String SA_BROKER_SETTINGS = "broker_settings";
    public static final String SA_BROKER_NETWORK_WIFI = "broker_network_wifi";
    public static final String SA_BROKER_NETWORK_MOBILE = "broker_network_mobile";
    public static final String SA_BROKER_SELECT_CONTACTS = "broker_select_contacts";
    public static final String SA_BROKER_SELECT_MY_PC = "broker_select_my_pc";
    public static final String SA_BROKER_SELECT_SELECT_APPS = "broker_select_apps";
    public static final String SA_BROKER_CONTENTS_TYPE = "broker_contents_type";
    public static final String SA_BROKER_COMMENT = "broker_comment";
    public static final String SA_BROKER_COPY_LINK = "broker_copy_link";
    public static final String SA_BROKER_DEVICE_FILE = "broker_device_file";
    public static final String SA_BROKER_CLOUD_FILE = "broker_cloud_file";
    public static final String SA_BROKER_DEVICE_CLOUD_FILE = "broker_device_cloud_file";
    public static final String SA_CONTACT_PICKER_SCREEN = "contact_picker";
    public static final String SA_CONTACT_TAP_SEARCH = "contact_tap_search";
    public static final String SA_CONTACT_TAP_CONTACTS = "contact_tap_contacts";
    public static final String SA_CONTACT_TAP_GROUP = "contact_tap_group";
    public static final String SA_CONTACT_ACTION_SEND = "contact_action_send";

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

    public static void sendEventLog(String event) {
        logEvent(event);
    }

    public static void sendScreenLog(String screen) {
        logScreen(screen);
    }

    public static void sendEventLogWithDetail(String event, String detail) {
        logEvent(event + " " + detail);
    }

    public static void sendEventLogWithValue(String event, long value) {
        logEvent(event + " = " + value);
    }

    public static void logEventWithValue(String event, long value) {
        sendEventLogWithValue(event, value);
    }

    public static void sendEventLogWithDetailAndValue(String event, String detail, long value) {
        logEvent(event + " " + detail + " = " + value);
    }

    /** The shared files by kind: images, videos, audio, others. */
    public static String buildContentTypeDetail(int images, int videos, int audio, int others) {
        return "image:" + images + ",video:" + videos + ",audio:" + audio + ",etc:" + others;
    }

    public static void logScreen(String screen) {
        if (started) {
            Logger.info("screen " + screen, "AnalyticsLogger");
        }
    }

    public static void logEvent(String event, String detail) {
        logEvent(event + " " + detail);
    }

    public static void logEventWithDetail(String event, String detail) {
        logEvent(event, detail);
    }

    public static String toDetail(boolean value) {
        return value ? "1" : "0";
    }

    public static String toOnOff(boolean value) {
        return value ? "on" : "off";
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
