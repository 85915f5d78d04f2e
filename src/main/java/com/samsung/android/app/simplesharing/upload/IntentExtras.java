package com.samsung.android.app.simplesharing.upload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.dto.content.ContentIntentHelper;
import com.samsung.android.app.simplesharing.linksharing.common.util.ToastUtils;

/** A share request's extras and files: the core's ContentIntentHelper under the upload screen's names. */
public class IntentExtras extends ContentIntentHelper {

    public static void sanitize(Bundle extras) {
        validateExtras(extras);
    }

    public static Uri getStreamUri(Intent intent) {
        return getContentUri(intent);
    }

    /** A file can be uploaded when it has a type and is not empty. */
    public static boolean isSupported(String mimeType, long size) {
        return !TextUtils.isEmpty(mimeType) && size > 0;
    }

    /** Tells the user (on the screen's thread) how many files are left out. */
    public static void notifyFailed(final Context context, Activity activity, final int count) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showError(context, context.getString(R.string.files_not_supported, String.valueOf(count)));
            }
        });
    }
}
