/*
 * Downloads small thumbnails into the disk ImageCache ahead of use. preload skips empty and
 * already cached uris and queues one task per remaining uri on the normal image pool. Each task
 * reads the whole response with fetch and stores it with put. Failures are only logged, so a
 * missing thumbnail is fetched again on a later preload.
 */
package com.samsung.android.app.simplesharing.linksharing.common.image.loader;

import android.text.TextUtils;

import com.samsung.android.app.simplesharing.linksharing.common.image.cache.ImageCache;
import com.samsung.android.app.simplesharing.linksharing.common.image.executor.ImageTaskExecutor;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Fetches items' small thumbnails into the disk cache ahead of time, so they show once the items expire. */
public class ThumbnailLoader {

    public static void preload(List<String> uris) {
        // The list is copied so the caller can change theirs while this runs. contains is checked
        // before any download finishes, so a uri listed twice is downloaded twice.
        for (final String uri : new ArrayList<>(uris)) {
            if (TextUtils.isEmpty(uri) || ImageCache.contains(uri)) {
                continue;
            }
            ImageTaskExecutor.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // If the disk cache was never initialised, put stores nothing, although
                        // the download has already happened.
                        ImageCache.put(uri, fetch(uri));
                    } catch (IOException e) {
                        Logger.error("preload " + uri + ": " + e, "ThumbnailLoader");
                    }
                }
            });
        }
    }

    private static byte[] fetch(String uri) throws IOException {
        // No timeouts are set, so the connection's defaults apply. The request goes through the
        // HttpResponseCache when ImageNetworkInit has installed one.
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // Disconnects whether reading succeeded or threw.
            connection.disconnect();
        }
    }
}
