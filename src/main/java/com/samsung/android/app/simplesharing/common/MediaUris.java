package com.samsung.android.app.simplesharing.common;

import android.net.Uri;

/** The shared and received items (the old store's media table, one row per item). */
public class MediaUris {
    public static final Uri CONTENT_URI = Uri.parse("content://com.samsung.android.coreapps.simpleshare/media");
}
