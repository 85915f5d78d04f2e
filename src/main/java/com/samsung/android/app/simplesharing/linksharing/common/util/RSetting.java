/*
 * Parses numeric setting strings into int or long values, returning the caller's default when the
 * string is null or is not a valid number. It also declares an exception type for a setting that
 * cannot be found.
 */
package com.samsung.android.app.simplesharing.linksharing.common.util;

import android.util.AndroidException;

public final class RSetting {

    public static class SettingNotFoundException extends AndroidException {

        public SettingNotFoundException() {
        }
    }

    public static int parseIntSetting(String value, int defaultValue) {
        try {
            return value != null ? Integer.parseInt(value) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long parseLongSetting(String value, long defaultValue) {
        try {
            return value != null ? Long.parseLong(value) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }

    }

}
