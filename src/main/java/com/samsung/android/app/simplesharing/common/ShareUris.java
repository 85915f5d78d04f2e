package com.samsung.android.app.simplesharing.common;

import android.net.Uri;

/** The items as shares: each item's columns with its contents token (share/<media id> for one). */
public class ShareUris {
    public static final Uri CONTENT_URI = Uri.parse("content://com.samsung.android.coreapps.simpleshare/share");
}
