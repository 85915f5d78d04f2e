package com.samsung.android.app.simplesharing.common;

import android.net.Uri;

/** The files of the items, one row per file (_id, media_id) with its item's columns and state (media_status). */
public class ContentItemUris {
    public static final Uri CONTENT_URI = Uri.parse("content://com.samsung.android.coreapps.simpleshare/media_status");
}
