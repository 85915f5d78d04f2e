/*
 * Receives the events of the single file that MediaHandler is downloading, reading that file's
 * bundle from handler().current. Progress goes to the item's notification with the file's index
 * and count. On success the file row's local_file is updated asynchronously, the queue advances
 * and the item is checked for completion. On error the item is marked failed, its notification is
 * cancelled and the queue still advances. current must be non-null whenever an event arrives,
 * because each handler reads it.
 */
package com.samsung.android.app.simplesharing.service;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.share.DownloadProgress;
import com.samsung.android.app.simplesharing.util.DebugLog;

/** A file's download: its progress in the notification; its file kept in the store, then the next file. */
class DownloadCallback implements com.samsung.android.sdk.enhancedfeatures.rshare.a.a.f {

    private static final Uri CONTENT = Uri.parse("content://com.samsung.android.coreapps.simpleshare/content");

    private final ActionTriggerService service;

    DownloadCallback(ActionTriggerService service) {
        this.service = service;
    }

    private MediaHandler handler() {
        return (MediaHandler) service.mediaHandler;
    }

    @Override
    public void a(long id, long done, long total) {
        Bundle file = handler().current;
        // The value is capped at 99, so 100 appears only when the whole item completes; 50 of 200
        // bytes gives 25, and a zero total gives 0.
        int percentage = total > 0 ? (int) Math.min(99, done * 100 / total) : 0;
        service.shareManager.showDownloadProgress(service, service.notificationManager,
                new DownloadProgress(percentage, service.getString(R.string.downloading), file.getInt("index"),
                        file.getInt("count"), total, done), file.getLong("media_id"));
    }

    @Override
    public void a(long id, String result) {
        // The media id is read before next() clears current, since it is still needed for the
        // completion check.
        long mediaId = handler().current.getLong("media_id");
        ContentValues values = new ContentValues();
        values.put("local_file", result);
        service.queryHandler.startUpdateOperation(-1, null, Uri.withAppendedPath(CONTENT, String.valueOf(id)),
                values, null, null);
        // current is cleared before NEXT is sent; without that, MediaHandler ignores NEXT and the
        // queue stalls.
        next();
        // The check uses the saved media id, because current is already null at this point.
        service.checkDownloadAll(mediaId);
    }

    @Override
    public void a(long id, int error) {
        long mediaId = handler().current.getLong("media_id");
        DebugLog.log("Download of " + id + " failed: " + error, ActionTriggerService.TAG);
        service.updateStatusAndError(mediaId, 401);
        service.cancelNotification(mediaId);
        // Advancing after a failure lets the remaining queued files still download.
        next();
    }

    private void next() {
        handler().current = null;
        service.mediaHandler.sendEmptyMessage(MediaHandler.NEXT);
    }
}
