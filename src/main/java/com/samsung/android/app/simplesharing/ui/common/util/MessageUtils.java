/*
 * Shows short toasts from either a string resource id or ready text. The id overload looks up the
 * text and passes it to the text overload.
 */
package com.samsung.android.app.simplesharing.ui.common.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages to the user.
 */
public final class MessageUtils {
    private MessageUtils() {
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
