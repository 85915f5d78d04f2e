/*
 * Joins the device model, Android release and API level into one line of text.
 */
package com.samsung.android.app.simplesharing.ui.common.util;

import android.content.Context;
import android.os.Build;

/**
 * The device's model and platform, for analytics.
 */
public final class DeviceInfo {
    private DeviceInfo() {
    }

    public static String getPlatformInfo(Context context) {
        // For example, release 14 at level 34 reads "<model>, Android 14 (34)".
        return Build.MODEL + ", Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")";
    }
}
