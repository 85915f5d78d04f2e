package com.samsung.android.app.simplesharing.linksharing.common.dto.content;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;

/** Tells uris that another app's file provider gave from the media store's own. */
public class UriChecker {

    public static boolean isFileProviderUri(Uri uri) {
        return ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                && !MediaStore.AUTHORITY.equals(uri.getAuthority());
    }
}
