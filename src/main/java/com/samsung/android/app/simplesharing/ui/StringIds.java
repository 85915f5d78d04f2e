/*
 * Exposes as constants the string ids used by the newest screens and upload workers, grouped by
 * use. The private constructor prevents instances.
 */
package com.samsung.android.app.simplesharing.ui;

import com.samsung.android.app.simplesharing.R;

/**
 * The strings of the newest screens and workers.
 */
public final class StringIds {
    public static final int app_name = R.string.app_name;
    public static final int verification_failed_msg = R.string.verification_failed_msg;
    /**
     * Permission texts: a description for several permissions and one for a single permission,
     * then the rationale dialog's information and settings strings.
     */
    public static final int permission_description_multi = R.string.permission_description_multi;
    public static final int permission_description_single = R.string.permission_description_single;
    public static final int rational_information = R.string.rational_information;
    public static final int rational_setting = R.string.rational_setting;
    /**
     * The switch's on and off labels, and the tab layout's spoken description.
     */
    public static final int on = R.string.on;
    public static final int off = R.string.off;
    public static final int tts_tab_layout = R.string.tts_tab_layout;
    /**
     * Upload notification texts: the channel name, then the titles for preparing, uploading,
     * paused and complete.
     */
    public static final int noti_channel_name_uploading = R.string.noti_channel_name_uploading;
    public static final int preparing_to_upload = R.string.preparing_to_upload;
    public static final int uploading = R.string.uploading;
    public static final int uploading_paused = R.string.uploading_paused;
    public static final int upload_complete_title = R.string.upload_complete_title;
    /**
     * Failure texts: device errors and waits for Wi-Fi or for a network, server errors, file size
     * with its unit, quota and content errors, and the general could-not-upload message.
     */
    public static final int noti_device_error = R.string.noti_device_error;
    public static final int message_waiting_for_wifi_connection = R.string.message_waiting_for_wifi_connection;
    public static final int message_waiting_for_network_connection = R.string.message_waiting_for_network_connection;
    public static final int noti_server_internal_error = R.string.noti_server_internal_error;
    public static final int file_size = R.string.file_size;
    public static final int units_gb = R.string.units_gb;
    public static final int noti_error_quota_exceeded = R.string.noti_error_quota_exceeded;
    public static final int noti_server_forbidden_error = R.string.noti_server_forbidden_error;
    public static final int noti_error_content_device = R.string.noti_error_content_device;
    public static final int noti_could_not_upload = R.string.noti_could_not_upload;

    private StringIds() {
    }
}
