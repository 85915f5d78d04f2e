package com.samsung.android.app.simplesharing.linksharing.common.image.cache;

import android.content.Context;

import java.io.File;

/** The disk cache of thumbnails: one folder in the app's cache directory. */
public class ImageCache {

    private static File cacheDir;

    public static void init(Context context) {
        cacheDir = new File(context.getCacheDir(), "thumbnails");
        if (!cacheDir.isDirectory()) {
            cacheDir.mkdirs();
        }
    }
}
