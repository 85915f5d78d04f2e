/*
 * Formats intents for the log, and transfer sizes and counts for display, through the platform
 * Formatter and the app's string resources.
 */
package com.samsung.android.app.simplesharing.ui.common.util;

import android.content.Context;
import android.content.Intent;
import android.text.format.Formatter;

import com.samsung.android.app.simplesharing.R;

/**
 * Text made from intents and transfers.
 */
public final class IntentUtils {
    private IntentUtils() {
    }

    public static String toLogString(Intent intent) {
        // A null action, data or extras bundle prints as "null".
        return intent.getAction() + " " + intent.getData() + " " + intent.getExtras();
    }

    /** A size ("12 MB"), or "done / total" when part is done. */
    public static String formatFileSize(Context context, long totalSize, long doneSize) {
        String total = Formatter.formatShortFileSize(context, totalSize);
        // A doneSize of zero or less shows only the total, such as "12 MB". A doneSize of 3 MB
        // with a total of 12 MB reads "3 MB / 12 MB".
        return doneSize <= 0 ? total : Formatter.formatShortFileSize(context, doneSize) + " / " + total;
    }

    public static String getCompleteMessage(Context context, int contentCount) {
        return context.getString(R.string.upload_complete_message, contentCount);
    }
}
