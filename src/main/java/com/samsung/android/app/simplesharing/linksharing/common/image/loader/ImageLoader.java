/*
 * Loads a picture for an ImageRequest off the main thread and delivers it on the main thread. load
 * and loadRemote choose a pool; start then runs decode there, caches a result in ImageCache under
 * the uri and priority, and posts onImageLoaded or onImageBroken. decode maps the uri to a file
 * path, a web address or a content uri. It takes a frame for a video file and embedded art for an
 * audio or voice-recorder file. Otherwise it reads all the bytes and decodes them with a
 * power-of-two sample size chosen from maxSide.
 */
package com.samsung.android.app.simplesharing.linksharing.common.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.samsung.android.app.simplesharing.linksharing.common.dto.content.ContentType;
import com.samsung.android.app.simplesharing.linksharing.common.image.executor.ExecutorPriority;
import com.samsung.android.app.simplesharing.linksharing.common.image.executor.ImageExecutors;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads a request's picture in the background, scaled to the size it is shown at, keeps it in
 * ImageCache and hands it to the callback on the main thread (if the view still wants it). The
 * uri is a file, a content uri, a web address (a thumbnail on the link-sharing server) or "local"
 * before one of them: the file is on the device, at the request's path. A video shows a frame, a
 * song its album art.
 */
public class ImageLoader {

    private static final String TAG = "ImageLoader";
    /**
     * Bound to the main looper, so both callbacks run on the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void load(Context context, ImageRequest request, ImageCache.ImageLoadCallback callback) {
        // Priority 3 (big pictures) goes to the HIGH pool, and everything else to NORMAL. The
        // application context keeps the queued task from holding on to an activity.
        start(context.getApplicationContext(), request, callback, request.getPriority() == 3
                ? ExecutorPriority.HIGH : ExecutorPriority.NORMAL);
    }

    /** A shared file's picture (another app's file, through its content uri). */
    public static void loadRemote(Context context, ImageRequest request, ImageCache.ImageLoadCallback callback) {
        start(context.getApplicationContext(), request, callback, ExecutorPriority.HIGH);
    }

    private static void start(final Context context, final ImageRequest request,
                              final ImageCache.ImageLoadCallback callback, ExecutorPriority priority) {
        final String tag = request.getUri();
        ImageExecutors.getInstance().getExecutor(priority).execute(new Runnable() {
            @Override
            public void run() {
                // This is checked once, before any work: a view that has moved on costs no decode
                // and hears nothing at all. The result is posted without a second check, so
                // callbacks get the tag to compare themselves.
                if (callback != null && !callback.isCurrentTag(tag)) {
                    return;
                }
                Bitmap bitmap = null;
                try {
                    bitmap = decode(context, request);
                } catch (IOException | RuntimeException e) {
                    Logger.error("can't load " + tag + ": " + e, TAG);
                }
                if (bitmap != null) {
                    // The key includes the priority, so the same uri shown at a different size is
                    // decoded and cached separately.
                    ImageCache.put(tag, request.getPriority(), bitmap);
                }
                final Bitmap result = bitmap;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // With no callback, the picture is still decoded and cached, so a load can
                        // warm the cache.
                        if (callback == null) {
                            return;
                        }
                        if (result != null) {
                            callback.onImageLoaded(tag, result);
                        } else {
                            callback.onImageBroken(tag);
                        }
                    }
                });
            }
        });
    }

    /** The longest side a picture of this request is shown at. */
    private static int maxSide(Context context, int priority) {
        if (priority == 3) {
            // For priority 3 this is the screen's longer side; a 1080 × 2220 screen gives 2220.
            // All other priorities use 320.
            return Math.max(context.getResources().getDisplayMetrics().widthPixels,
                    context.getResources().getDisplayMetrics().heightPixels);
        }
        return 320;
    }

    static Bitmap decode(Context context, ImageRequest request) throws IOException {
        String uri = request.getUri();
        if (uri.startsWith("local")) {
            // The file path is preferred; otherwise the rest of the uri is used, so
            // "local/sdcard/a.jpg" becomes "/sdcard/a.jpg".
            uri = TextUtils.isEmpty(request.getFilePath()) ? uri.substring("local".length()) : request.getFilePath();
        }
        // Only file: uris and absolute paths get a path. Web and content uris keep path null and
        // are opened by open().
        String path = uri.startsWith("file:") ? Uri.parse(uri).getPath() : uri.startsWith("/") ? uri : null;
        ContentType type = request.getContentType();
        // Only a video with a path gets a frame. A video reached through a content or web uri
        // takes the byte route below.
        if (path != null && type == ContentType.VIDEO) {
            // This result is not sampled against maxSide. A null result counts as broken.
            return ThumbnailUtils.createVideoThumbnail(path, request.getPriority() == 3
                    ? MediaStore.Images.Thumbnails.FULL_SCREEN_KIND : MediaStore.Images.Thumbnails.MINI_KIND);
        }
        byte[] bytes;
        if (path != null && (type == ContentType.AUDIO || type == ContentType.VOICE_RECORDER)) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                bytes = retriever.getEmbeddedPicture();
            } finally {
                // The retriever is released even when setDataSource throws. Its runtime exception
                // is caught in start.
                retriever.release();
            }
            // A file without embedded art yields null, which the callback hears as onImageBroken.
            if (bytes == null) {
                return null;
            }
        } else {
            try (InputStream in = open(context, uri, path)) {
                // All the bytes are read into memory because they are decoded twice, once for
                // bounds and once for pixels, and a stream can be read only once.
                bytes = readAll(in);
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This pass reads only the size and allocates no pixels. Undecodable bytes leave outWidth
        // and outHeight at -1, the loop then keeps a sample size of 1, and the final decode
        // returns null.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        int max = maxSide(context, request.getPriority());
        options.inSampleSize = 1;
        // The sample size doubles while the decoded longest side would stay at or above max. For a
        // 4000 × 3000 picture with max 320: 2000, 1000 and 500 pass, but 250 doesn't, so
        // inSampleSize is 8 and the result is 500 × 375.
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= max) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    private static InputStream open(Context context, String uri, String path) throws IOException {
        if (path != null) {
            return new FileInputStream(path);
        }
        // The "http" prefix also matches https. An error status makes getInputStream throw an
        // IOException, so the picture counts as broken.
        if (uri.startsWith("http")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            return connection.getInputStream();
        }
        InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri));
        // openInputStream can return null. Throwing here gets that logged with the uri, like any
        // other failure.
        if (in == null) {
            throw new IOException("no stream for " + uri);
        }
        return in;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16 * 1024];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
