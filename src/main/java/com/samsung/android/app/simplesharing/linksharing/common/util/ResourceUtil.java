package com.samsung.android.app.simplesharing.linksharing.common.util;

import android.content.Context;
import android.text.format.Formatter;

/** Texts built from resources and values. */
public class ResourceUtil {

    /** A file size as its number and its unit, e.g. {"1.2", "MB"}. */
    public static String[] formatFileSize(Context context, long bytes) {
        return Formatter.formatFileSize(context, bytes).split("[\\s\\u00A0]+", 2);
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
