package com.samsung.android.app.simplesharing.linksharing.common.dto.content;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;

/** Opening a file with the device's apps, and the texts and uris the screens show for a file. */
public class ContentUtils {

    private static final String TAG = "ContentUtils";

    /** Audio formats whose album art the image loader reads from the file itself. */
    private static final List<String> AUDIO_WITH_ART = Arrays.asList(
            "audio/mpeg", "audio/mp3", "audio/mp4", "audio/x-m4a", "audio/m4a", "audio/flac", "audio/ogg");

    /**
     * Opens a file of the device (the picker's preview): the app that shows it is chosen as for
     * openContent.
     */
    public static void requestDownload(Context context, ContentItem item, Executor executor) {
        openContent(context, item, executor);
    }

    /**
     * Opens the item with the app that views its type: its media store uri is looked up on the
     * executor, then the viewer starts on the main thread.
     */
    public static void openContent(final Context context, final ContentItem item, Executor executor) {
        final Handler main = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Uri uri = findContentUri(context, item);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (uri == null) {
                            Logger.error("no uri for " + item.getFileName(), TAG);
                            return;
                        }
                        view(context, new Intent(Intent.ACTION_VIEW).setDataAndType(uri, item.getMimeType()));
                    }
                });
            }
        });
    }

    /** Starts the package installer for the downloaded apk at path. */
    public static void installApk(Context context, String path) {
        Uri uri = findFileUri(context, path);
        if (uri == null) {
            Logger.error("apk not in the media store: " + path, TAG);
            return;
        }
        view(context, new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive"));
    }

    /** Opens the share entry mediaId of the history: what was received, or else what was sent. */
    public static void viewSharedMedia(Context context, long mediaId, boolean received) {
        Intent intent = new Intent(received ? Intent.ACTION_VIEW : "com.samsung.android.coreapps.rshare.intent.ACTION_VIEW_CONTENT_SENT")
                .setClassName(context.getPackageName(),
                        "com.samsung.android.app.simplesharing.linksharing.ui.thumbnail.ThumbnailActivity")
                .putExtra("extra_media_id", mediaId);
        view(context, intent);
    }

    /** The size as one text, e.g. "1.2 MB"; empty when the item has no size. */
    public static String getFileSizeText(ContentItem item) {
        String[] size = item.getConvertedFileSize();
        return size == null ? "" : TextUtils.join(" ", size);
    }

    public static String getSizeText(ContentItem item) {
        return getFileSizeText(item);
    }

    public static boolean isAudioSupportedFormat(String mimeType) {
        return mimeType != null && AUDIO_WITH_ART.contains(mimeType.toLowerCase(Locale.US));
    }

    /** The media store's audio uri of the item's file, or null while the store has no row for it. */
    public static Uri findAudioUri(Context context, ContentItem item) {
        return ContentType.getMediaUri(context, item.getAbsoluteFilePath(), ContentType.AUDIO, false);
    }

    private static Uri findContentUri(Context context, ContentItem item) {
        Uri uri = item.getContentUri();
        if (uri != null && "content".equals(uri.getScheme())) {
            return uri;
        }
        String path = item.getAbsoluteFilePath();
        Uri media = ContentType.getMediaUri(context, path, item.getContentType(), false);
        return media != null ? media : findFileUri(context, path);
    }

    private static Uri findFileUri(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Uri files = MediaStore.Files.getContentUri("external");
        try (Cursor cursor = context.getContentResolver().query(files, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + " = ?", new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return Uri.withAppendedPath(files, cursor.getString(0));
            }
        }
        return null;
    }

    private static void view(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error("no app to open " + intent, TAG);
        }
    }
}
