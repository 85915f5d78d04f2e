package com.samsung.android.app.simplesharing.linksharing.ui.thumbnail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.samsung.android.app.simplesharing.linksharing.common.util.MediaContract;

import java.io.File;
import java.net.URI;

/**
 * Follows the transfer of one item in the share store and reports it as a progress bundle: its
 * status, its size and the bytes done (the files downloaded so far; an upload's bytes are not
 * in the store, so it is shown without them), the percent, its expiry and its share phase
 * (share_reserved). A running transfer (status 100, 101, 300) reports progress, anything else a
 * status change. Each observe call reports at once, then on every change of the item.
 */
public class ThumbnailObserver {

    public interface ProgressListener {
        void onProgress(long mediaId, Bundle extra);

        void onStatusChange(long mediaId, Bundle extra);
    }

    private ContentResolver resolver;
    private ProgressListener listener;
    private ContentObserver observer;
    private long mediaId = -1;
    private boolean upload;
    /** The bytes last reported done: the percent never goes below it. */
    private long lastDone;

    public void setContentResolver(ContentResolver resolver) {
        this.resolver = resolver;
    }

    public void setProgressListener(ProgressListener listener) {
        this.listener = listener;
    }

    public void observeUpload(long mediaId) {
        observe(mediaId, true);
    }

    public void observeDownload(long mediaId) {
        observe(mediaId, false);
    }

    /** The progress shown starts again from done bytes (0: an empty bar). */
    public void resetProgress(long done) {
        lastDone = done;
    }

    private void observe(long id, boolean isUpload) {
        if (observer == null || id != mediaId) {
            stop();
            mediaId = id;
            observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    report();
                }
            };
            resolver.registerContentObserver(itemUri(), true, observer);
        }
        upload = isUpload;
        report();
    }

    public void stop() {
        if (observer != null) {
            resolver.unregisterContentObserver(observer);
            observer = null;
        }
    }

    private Uri itemUri() {
        return ContentUris.withAppendedId(MediaContract.MediaFilesContract.CONTENT_URI, mediaId);
    }

    private void report() {
        Bundle bundle = new Bundle();
        int status;
        long size;
        try (Cursor cursor = resolver.query(itemUri(), new String[]{"status", "size", "expire_date", "share_reserved"},
                null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            status = cursor.getInt(0);
            size = cursor.getLong(1);
            bundle.putLong("extra_media_expire_date_mills", cursor.getLong(2));
            String reserved = cursor.getString(3);
            bundle.putInt("extra_share_reserved", TextUtils.isDigitsOnly(reserved == null ? "" : reserved)
                    && !TextUtils.isEmpty(reserved) ? Integer.parseInt(reserved) : 0);
        }
        long done = upload ? 0 : downloadedBytes();
        if (size <= 0) {
            size = done;
        }
        done = Math.max(done, status == 300 ? lastDone : 0);
        lastDone = done;
        boolean running = status == 100 || status == 101 || status == 300;
        bundle.putInt("extra_media_status", status);
        bundle.putLong("extra_total_file_size", size);
        bundle.putLong("extra_downloaded_file_size", done);
        bundle.putInt("extra_percentage", size > 0 ? (int) (done * 100 / size) : 0);
        bundle.putBoolean("extra_progress_indetermin", upload && running);
        if (listener == null) {
            return;
        }
        if (running) {
            listener.onProgress(mediaId, bundle);
        } else {
            listener.onStatusChange(mediaId, bundle);
        }
    }

    /** The bytes of the item's files that have their downloaded copy. */
    private long downloadedBytes() {
        long done = 0;
        try (Cursor cursor = resolver.query(Uri.withAppendedPath(itemUri(), "content"),
                new String[]{"local_file", "file_size"}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String local = cursor.getString(0);
                if (!TextUtils.isEmpty(local) && new File(local.startsWith("file:") ? new File(URI.create(local)).getPath()
                        : local).exists()) {
                    done += cursor.getLong(1);
                }
            }
        }
        return done;
    }
}
