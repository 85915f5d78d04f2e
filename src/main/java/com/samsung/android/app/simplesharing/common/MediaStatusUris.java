package com.samsung.android.app.simplesharing.common;

import android.net.Uri;

/** The files of the items with their item's state and transfer columns (the old store's media status view): status 1 = file not downloaded yet. */
public class MediaStatusUris {
    public static final Uri CONTENT_URI = Uri.parse("content://com.samsung.android.coreapps.simpleshare/media_status");
}
