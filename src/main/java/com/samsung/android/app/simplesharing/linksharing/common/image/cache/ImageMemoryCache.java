/*
 * Holds decoded bitmaps in one process-wide LruCache whose budget is counted in bytes. Once the
 * total passes the limit, the least recently used pictures are dropped. Until init runs, get
 * returns null and put and remove do nothing. Null keys and bitmaps are filtered out here, because
 * LruCache itself throws on them.
 */
package com.samsung.android.app.simplesharing.linksharing.common.image.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/** The in-memory cache of decoded thumbnails, bounded by their size in bytes. */
public class ImageMemoryCache {

    private static final ImageMemoryCache INSTANCE = new ImageMemoryCache();
    private LruCache<String, Bitmap> cache;

    public static ImageMemoryCache getInstance() {
        return INSTANCE;
    }

    public void init(Context context, int maxBytes) {
        // Only the first init builds the cache; later calls keep the first maxBytes.
        if (cache == null) {
            cache = new LruCache<String, Bitmap>(maxBytes) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // getByteCount is width × height × bytes per pixel. For example, 320 × 240 at
                    // ARGB_8888 is 307200, so maxBytes bounds memory, not the number of pictures.
                    return value.getByteCount();
                }
            };
        }
    }

    public Bitmap get(String key) {
        return cache == null || key == null ? null : cache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        if (cache != null && key != null && bitmap != null) {
            cache.put(key, bitmap);
        }
    }

    public void remove(String key) {
        if (cache != null && key != null) {
            cache.remove(key);
        }
    }
}
