package com.samsung.android.app.simplesharing.linksharing.common.image.cache;

import android.content.Context;

import java.io.File;
import java.util.List;

/** The disk cache of thumbnails: one folder in the app's cache directory. */
public class ImageCache {

    private static File cacheDir;

    private static File fileOf(String uri) {
        return new File(cacheDir, Integer.toHexString(uri.hashCode()));
    }

    /** Removes a thumbnail from the cache. */
    public static void evict(String uri) {
        if (cacheDir != null) {
            fileOf(uri).delete();
        }
    }

    public static void evictAll(List<String> uris) {
        for (String uri : uris) {
            evict(uri);
        }
    }

    public static void clear() {
        File[] files = cacheDir == null ? null : cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public static void init(Context context) {
        cacheDir = new File(context.getCacheDir(), "thumbnails");
        if (!cacheDir.isDirectory()) {
            cacheDir.mkdirs();
        }
    }
}
