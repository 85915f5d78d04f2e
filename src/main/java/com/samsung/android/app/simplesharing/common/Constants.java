package com.samsung.android.app.simplesharing.common;

import android.net.Uri;

import com.samsung.android.app.simplesharing.linksharing.common.util.MediaContract;

/** The share store's items (the core store's media table). */
public class Constants {
    public static final Uri CONTENT_URI = MediaContract.Shares.CONTENT_URI;
}
