package com.samsung.android.app.simplesharing.linksharing.common.dto.content;

import android.net.Uri;

/** The media store's cloud files (the newer media provider), by id. */
public class MediaProviderCloudUris {
    public static final Uri CONTENT_URI = Uri.parse("content://media/cloud/files");
}
