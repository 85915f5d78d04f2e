package com.samsung.android.app.simplesharing.linksharing.common.util;

import android.content.Context;
import android.text.format.Formatter;
import android.content.res.Resources;

/** Texts built from resources and values. */
public class ResourceUtil {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** A file size as its number and its unit, e.g. {"1.2", "MB"}. */
    public static String[] formatFileSize(Context context, long bytes) {
        return Formatter.formatFileSize(context, bytes).split("[\\s\\u00A0]+", 2);
    }

    public static String getString(int id) {
        return appContext.getString(id);
    }

    /** The text for this device: on a China device its variant named <name>_chn (WLAN for Wi-Fi), if any. */
    public static int resolveStringId(int id) {
        if (appContext != null && "CN".equals(CountryUtil.getCountryIso(appContext))) {
            Resources res = appContext.getResources();
            int variant = res.getIdentifier(res.getResourceEntryName(id) + "_chn", "string", appContext.getPackageName());
            if (variant != 0) {
                return variant;
            }
        }
        return id;
    }

    /** A size as its number and its unit, as formatFileSize gives it. */
    public static String[] formatSize(Context context, long bytes) {
        return formatFileSize(context, bytes);
    }

    /** A size as one text, e.g. "1.2 MB"; a negative limit means no limit on the digits. */
    public static String formatFileSize(Context context, long bytes, int limit) {
        return Formatter.formatFileSize(context, bytes);
    }
}
