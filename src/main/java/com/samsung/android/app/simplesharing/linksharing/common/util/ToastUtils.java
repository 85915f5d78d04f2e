package com.samsung.android.app.simplesharing.linksharing.common.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.samsung.android.app.simplesharing.R;

/** The toasts the app shows. */
public class ToastUtils {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** The app can't be used while ultra power saving mode is on. */
    public static void showUpsmMessage(Context context) {
        showToast(context, context.getString(R.string.upsm_not_available, context.getString(R.string.app_name)));
    }

    public static void showError(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /** Names the kinds of files that can't be shared (none of them, when all is set), on the activity's UI thread. */
    public static void showUnsupportedFiles(Context context, Activity activity, String names, boolean all) {
        activity.runOnUiThread(() -> showError(context,
                context.getString(all ? R.string.none_of_files_supported : R.string.files_not_supported, names)));
    }

    /** A share could not be sent. */
    public static void showFailedToast(Context context) {
        showToast(context, context.getString(R.string.noti_failed_send));
    }

    public static void showExpiredMessage(Context context) {
        showToast(context, context.getString(R.string.sharing_limit_reached));
    }

    public static void show(Context context, String text) {
        showToast(context, text);
    }
}
