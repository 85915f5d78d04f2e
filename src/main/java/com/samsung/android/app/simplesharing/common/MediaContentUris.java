package com.samsung.android.app.simplesharing.common;

import android.net.Uri;

/** The files of the items with their item's columns; /<media id> gives one item's files. */
public class MediaContentUris {
    public static final Uri CONTENT_URI = Uri.parse("content://com.samsung.android.coreapps.simpleshare/view_contents");
}
