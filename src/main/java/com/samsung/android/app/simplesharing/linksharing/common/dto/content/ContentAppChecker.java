package com.samsung.android.app.simplesharing.linksharing.common.dto.content;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Whether the device has an app that opens a file. */
public class ContentAppChecker {

    public static boolean hasNoViewer(Context context, Uri uri) {
        if (uri == null) {
            return true;
        }
        String type = context.getContentResolver().getType(uri);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type);
        return view.resolveActivity(context.getPackageManager()) == null;
    }
}
