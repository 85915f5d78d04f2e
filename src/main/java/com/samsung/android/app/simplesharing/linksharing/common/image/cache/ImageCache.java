/*
 * Keeps thumbnail bytes as files in a "thumbnails" folder under the app's cache directory, one
 * file per uri. init must run first: until cacheDir is set, put and evict do nothing, contains
 * reports false and clear finds no files.
 */
package com.samsung.android.app.simplesharing.linksharing.common.image.cache;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/** The disk cache of thumbnails: one folder in the app's cache directory. */
public class ImageCache {

    private static File cacheDir;

    private static File fileOf(String uri) {
        // The file name is just the uri string's 32-bit hashCode in hex, so uris with equal hashes
        // map to one file and overwrite each other.
        return new File(cacheDir, Integer.toHexString(uri.hashCode()));
    }

    /** Removes a thumbnail from the cache. */
    public static void evict(String uri) {
        if (cacheDir != null) {
            fileOf(uri).delete();
        }
    }

    public static boolean contains(String uri) {
        return cacheDir != null && fileOf(uri).isFile();
    }

    /** Keeps a thumbnail's bytes in the cache. */
    public static void put(String uri, byte[] data) throws IOException {
        if (cacheDir != null) {
            try (FileOutputStream out = new FileOutputStream(fileOf(uri))) {
                out.write(data);
            }
        }
    }

    public static void evictAll(List<String> uris) {
        for (String uri : uris) {
            evict(uri);
        }
    }

    public static void clear() {
        // listFiles gives null when the folder is missing or unreadable. Failed deletes are
        // ignored, so those files stay.
        File[] files = cacheDir == null ? null : cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public static void init(Context context) {
        cacheDir = new File(context.getCacheDir(), "thumbnails");
        // The mkdirs result is not checked. If the folder can't be made, put throws
        // FileNotFoundException.
        if (!cacheDir.isDirectory()) {
            cacheDir.mkdirs();
        }
    }
}
