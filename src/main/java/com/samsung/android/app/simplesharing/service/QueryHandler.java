/*
 * Runs the service's content queries and updates asynchronously and routes each query result by
 * its token. Token 40 checks that the item exists and the network is usable, then queries the
 * item's files. Tokens 12 and 53 turn those files into queued download messages and start
 * MediaHandler. Token 41 marks the item done when no file is left. Token 16 resumes a download or
 * an upload, and tokens 34 and 18 hand items to the share service to pause or cancel. The cursor
 * is closed in every branch.
 */
package com.samsung.android.app.simplesharing.service;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.common.MediaUris;
import com.samsung.android.app.simplesharing.linksharing.working.service.ShareService;
import com.samsung.android.app.simplesharing.share.DownloadProgress;
import com.samsung.android.app.simplesharing.util.DebugLog;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** The service's store queries and updates, run on the resolver's thread; each token's answer goes on here. */
class QueryHandler extends AsyncQueryHandler {

    private final ActionTriggerService service;

    QueryHandler(ActionTriggerService service, ContentResolver resolver) {
        super(resolver);
        this.service = service;
    }

    void startOperation(int token, Object cookie, Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String orderBy) {
        startQuery(token, cookie, uri, projection, selection, selectionArgs, orderBy);
    }

    void startUpdateOperation(int token, Object cookie, Uri uri, ContentValues values, String selection,
                              String[] selectionArgs) {
        startUpdate(token, cookie, uri, values, selection, selectionArgs);
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // A failed query with a null cursor ends here, so nothing for its token is done, status
        // updates included.
        if (cursor == null) {
            return;
        }
        try {
            switch (token) {
                case 40: // the item to download from
                    // When no row is found the request is only logged. When no network is usable
                    // the item is marked failed (401) instead of its files being queried.
                    if (!cursor.moveToFirst()) {
                        DebugLog.log("No media " + ((Bundle) cookie).getLong("media_id"), ActionTriggerService.TAG);
                    } else if (service.isNetworkUsable()) {
                        service.queryContents((Bundle) cookie);
                    } else {
                        service.updateStatusAndError(((Bundle) cookie).getLong("media_id"), 401);
                    }
                    break;
                case 12: // its files to download
                case 53:
                    queueDownloads(cursor, (Bundle) cookie);
                    break;
                case 41: // its files not downloaded yet
                    // For this token the cookie is a boxed Long media id, not a Bundle. Zero rows
                    // means every file has a local copy, so the item is marked done and its
                    // notification shows 100 percent completed.
                    long mediaId = (Long) cookie;
                    if (cursor.getCount() == 0) {
                        service.updateStatus(mediaId, true);
                        service.shareManager.showDownloadProgress(service, service.notificationManager,
                                new DownloadProgress(100, service.getString(R.string.noti_download_completed), 0, 0,
                                        0, 0), mediaId);
                    }
                    break;
                case 16: // resume
                    if (cursor.moveToFirst()) {
                        // media_box 1 is how received items are stored, so such an item resumes as
                        // a download; any other value resumes as an upload.
                        if (cursor.getInt(cursor.getColumnIndex("media_box")) == 1) {
                            service.resumeDownload(cursor, cookie);
                        } else {
                            service.resumeUpload(cursor, cookie);
                        }
                    }
                    break;
                case 34: // pause the upload (the share service's)
                    handOver(cursor, (Bundle) cookie, 2004);
                    break;
                case 18: // cancel the upload
                    // After each item is handed to the share service for cancelling, its
                    // notification is removed.
                    for (long id : handOver(cursor, (Bundle) cookie, 2006)) {
                        service.cancelNotification(id);
                    }
                    break;
                default:
                    DebugLog.log("No answer for token " + token, ActionTriggerService.TAG);
                    break;
            }
        } finally {
            cursor.close();
        }
    }

    /** Queues a message per file not downloaded yet, each downloaded in turn by the media handler. */
    private void queueDownloads(Cursor cursor, Bundle extras) {
        long mediaId = extras.getLong("media_id");
        List<Message> batch = new ArrayList<>();
        int count = 0;
        long total = 0;
        while (cursor.moveToNext()) {
            String remoteUri = cursor.getString(cursor.getColumnIndex("remote_uri"));
            // Rows without a remote_uri, or with local_file already set, are skipped, so a resumed
            // item fetches only the files it still lacks.
            if (remoteUri == null || !cursor.isNull(cursor.getColumnIndex("local_file"))) {
                continue;
            }
            Bundle data = new Bundle();
            data.putLong("media_id", mediaId);
            data.putLong("_id", cursor.getLong(cursor.getColumnIndex("_id")));
            data.putString("remote_uri", remoteUri);
            data.putString("filename", cursor.getString(cursor.getColumnIndex("filename")));
            // index is the zero-based position among the queued files, and total sums their sizes
            // for the first progress display.
            data.putInt("index", count++);
            total += cursor.getLong(cursor.getColumnIndex("file_size"));
            Message message = Message.obtain(service.mediaHandler, MediaHandler.DOWNLOAD);
            message.setData(data);
            batch.add(message);
        }
        // With nothing to fetch, no status update, notification or NEXT is issued.
        if (count == 0) {
            return;
        }
        // The count is known only after the loop, so it is stamped onto each message afterwards;
        // three queued files get indexes 0, 1 and 2, each with count 3.
        for (Message message : batch) {
            message.getData().putInt("count", count);
        }
        service.pendingMessages.addAll(batch);
        ContentValues values = new ContentValues();
        values.put("status", 100);
        // The update uses token 11, and the result is not handled here because onUpdateComplete is
        // not overridden.
        startUpdateOperation(11, null, ContentUris.withAppendedId(MediaUris.CONTENT_URI, mediaId), values, null, null);
        service.shareManager.showDownloadProgress(service, service.notificationManager,
                new DownloadProgress(0, service.getString(R.string.downloading), 0, count, total, 0), mediaId);
        // NEXT starts the first file only if no download is current; otherwise the new files wait
        // behind the running one.
        service.mediaHandler.sendEmptyMessage(MediaHandler.NEXT);
    }

    /** Hands each item of the cursor to the share service with this trigger; returns their ids. */
    private Set<Long> handOver(Cursor cursor, Bundle extras, int trigger) {
        // The LinkedHashSet drops duplicate ids while keeping cursor order, so each item gets
        // exactly one intent.
        Set<Long> ids = new LinkedHashSet<>();
        // The cursor may have no media_id column, in which case each row's _id is taken as the
        // item id.
        int column = cursor.getColumnIndex("media_id");
        while (cursor.moveToNext()) {
            ids.add(cursor.getLong(column >= 0 ? column : cursor.getColumnIndex("_id")));
        }
        for (long id : ids) {
            Intent intent = new Intent(service, ShareService.class);
            // A null cookie sends only the trigger and media id extras.
            if (extras != null) {
                intent.putExtras(extras);
            }
            service.startService(intent.putExtra("extra_trigger", trigger).putExtra("extra_media_id", id));
        }
        return ids;
    }
}
