package com.samsung.android.app.simplesharing.linksharing.common.dto.content;

import android.net.Uri;

/** The device's cloud gallery: images and videos kept in the cloud, by id. */
public class CloudUris {
    public static final Uri IMAGE_CONTENT_URI = Uri.parse("content://media/cloud/images/media");
    public static final Uri VIDEO_CONTENT_URI = Uri.parse("content://media/cloud/video/media");
}
