package com.samsung.android.app.common.settings;

import android.text.TextUtils;

import com.samsung.android.app.simplesharing.linksharing.SimpleShareApplication;
import com.samsung.android.app.simplesharing.linksharing.common.util.PrefManager;
import com.samsung.android.sdk.enhancedfeatures.internal.DeviceAuthUtils;

/** The old screens' data settings, kept in the app's preferences. */
public class DataTypeSettings {

    /** The user dismissed the notification of the received items. */
    public static void setGroupNotiCancelStatus(boolean cancelled) {
        PrefManager.putBoolean("group_noti_cancel_status", cancelled);
    }

    /** Which networks transfers may use: 0 Wi-Fi only, 1 any network. */
    public static int getDataType() {
        return PrefManager.getDataUsageType();
    }

    /** The signed-in user's id (the device's registration), 0 when not registered. */
    public static Long getCurrentUserId() {
        String duid = DeviceAuthUtils.getDeviceUniqueId(SimpleShareApplication.getAppContext());
        return TextUtils.isEmpty(duid) ? 0L : Long.valueOf(duid);
    }
}
