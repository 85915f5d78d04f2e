package com.samsung.android.app.simplesharing.linksharing.common.image.loader;

import android.graphics.Bitmap;

import com.samsung.android.app.simplesharing.linksharing.common.image.cache.ImageMemoryCache;

/** Decoded pictures by uri and size (ImageRequest's priority), kept in the app's memory cache. */
public class ImageCache {

    /** Told when a picture a view asked for is decoded, or can't be. */
    public interface ImageLoadCallback {
        /** Whether the view still shows what tag names (else the picture is not wanted any more). */
        boolean isCurrentTag(String tag);

        void onImageLoaded(String tag, Bitmap bitmap);

        void onImageBroken(String tag);
    }

    static String key(String uri, int priority) {
        return priority + ":" + uri;
    }

    public static Bitmap get(String uri, int priority) {
        return uri == null ? null : ImageMemoryCache.getInstance().get(key(uri, priority));
    }

    static void put(String uri, int priority, Bitmap bitmap) {
        ImageMemoryCache.getInstance().put(key(uri, priority), bitmap);
    }

    /** Forgets every size of the uri's picture. */
    public static void remove(String uri) {
        if (uri == null) {
            return;
        }
        for (int priority = 1; priority <= 3; priority++) {
            ImageMemoryCache.getInstance().remove(key(uri, priority));
        }
    }
}
