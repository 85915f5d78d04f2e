/*
 * Installs a 10 MB HttpResponseCache in an "http" folder of the app's cache directory.
 * HttpURLConnection requests, such as ImageLoader's and ThumbnailLoader's, then use it.
 */
package com.samsung.android.app.simplesharing.linksharing.common.image.network;

import android.content.Context;
import android.net.http.HttpResponseCache;

import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;

import java.io.File;
import java.io.IOException;

/** Installs the HTTP response cache that thumbnail downloads go through (10 MB on disk). */
public class ImageNetworkInit {

    public static void init(Context context) {
        // Installs only when no cache is installed yet, so repeated init calls keep the first one.
        // If installing fails, it is logged and downloads go uncached.
        if (HttpResponseCache.getInstalled() == null) {
            try {
                HttpResponseCache.install(new File(context.getCacheDir(), "http"), 10L * 1024 * 1024);
            } catch (IOException e) {
                Logger.error("no http cache", e, "ImageNetworkInit");
            }
        }
    }
}
