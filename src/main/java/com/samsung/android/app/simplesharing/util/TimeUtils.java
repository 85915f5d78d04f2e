package com.samsung.android.app.simplesharing.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

/** Times of the share panel: a code's life in minutes and seconds, an expiry date. */
public class TimeUtils {

    public static Long getMinutes(long millis) {
        return millis / 60000L;
    }

    public static Long getSeconds(long millis) {
        return millis / 1000L % 60L;
    }

    /** The date and time in the device's formats. */
    public static String formatDate(Context context, long millis) {
        Date date = new Date(millis);
        return DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date);
    }

    /** The text added to a copied code: how long it stays valid. */
    public static String getExpireTimeText(long millis) {
        return String.format(" (%d:%02d)", getMinutes(millis), getSeconds(millis));
    }
}
