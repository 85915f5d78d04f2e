package com.samsung.android.app.simplesharing.common;

import com.samsung.android.app.simplesharing.linksharing.common.util.FeatureFlags;

import java.util.Locale;

/** The device's kind, and sizes as a number and its unit for the progress text. */
public class DeviceTypeCheck {
    private static final String[] UNITS = {"B", "KB", "MB", "GB"};

    /** The device draws the panel's buttons in its own theme colours. */
    public static boolean check() {
        return FeatureFlags.isSamsungDevice();
    }

    public static String[] formatSize(long size) {
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        String number = unit == 0 ? String.valueOf(size) : String.format(Locale.getDefault(), "%.2f", value);
        return new String[]{number, UNITS[unit]};
    }
}
