package com.samsung.android.app.simplesharing.linksharing.common.dto.content;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Whether the device has an app that opens a file. */
public class ContentAppChecker {

    /** True when no app views the file at uri; a file without a uri is not checked (false). */
    public static boolean hasNoViewer(Context context, Uri uri) {
        if (uri == null) {
            return false;
        }
        String type = context.getContentResolver().getType(uri);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type);
        return view.resolveActivity(context.getPackageManager()) == null;
    }
}
