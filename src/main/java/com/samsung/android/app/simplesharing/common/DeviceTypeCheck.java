package com.samsung.android.app.simplesharing.common;

import com.samsung.android.app.simplesharing.linksharing.SimpleShareApplication;
import com.samsung.android.app.simplesharing.linksharing.common.util.FeatureFlags;
import com.samsung.android.app.simplesharing.linksharing.common.util.ResourceUtil;

/** The device's kind, and sizes as a number and its unit for the progress text. */
public class DeviceTypeCheck {
    /** The device draws the panel's buttons in its own theme colours. */
    public static boolean check() {
        return FeatureFlags.isSamsungDevice();
    }

    public static String[] formatSize(long size) {
        return ResourceUtil.formatFileSize(SimpleShareApplication.getAppContext(), size);
    }
}
