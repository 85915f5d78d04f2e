package com.samsung.android.app.common.settings;

import com.samsung.android.app.simplesharing.linksharing.common.util.PrefManager;

/** The old screens' data settings, kept in the app's preferences. */
public class DataTypeSettings {

    /** The user dismissed the notification of the received items. */
    public static void setGroupNotiCancelStatus(boolean cancelled) {
        PrefManager.putBoolean("group_noti_cancel_status", cancelled);
    }
}
