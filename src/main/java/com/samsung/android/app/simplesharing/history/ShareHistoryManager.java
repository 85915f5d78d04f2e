/*
 * Queries one row of the share store by id on AsyncTask's thread pool, then posts the result to
 * the handler's thread and hands it to the listener. Set the id, resolver and listener beforehand.
 * startQuery copies the id when it is called, while the listener is read only when the result
 * arrives. A missing row, a null cursor or no listener means nothing is delivered.
 */
package com.samsung.android.app.simplesharing.history;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.app.simplesharing.common.Constants;
import com.samsung.android.app.simplesharing.sharepanel.SharePanelListener;

/**
 * Reads one item of the share store off the main thread and tells the listener on the handler's
 * thread (the main thread when none): token 0 its progress and link, any other its status.
 */
public class ShareHistoryManager {
    /**
     * The projection is exactly the columns that ShareHistoryItem reads.
     */
    private static final String[] COLUMNS = {"_id", "status", "error", "size", "share_code_url", "share_code", "expire_date"};

    private final Handler handler;
    private final Uri itemsUri;
    private ContentResolver resolver;
    private SharePanelListener listener;
    /**
     * Stays -1 until setMediaId is called.
     */
    private long mediaId = -1;

    public ShareHistoryManager(Context context, Handler handler, Uri itemsUri) {
        this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
        this.itemsUri = itemsUri != null ? itemsUri : Constants.CONTENT_URI;
        this.resolver = context.getContentResolver();
    }

    public void setContentResolver(ContentResolver resolver) {
        this.resolver = resolver;
    }

    public void setListener(SharePanelListener listener) {
        this.listener = listener;
    }

    public void setMediaId(long mediaId) {
        this.mediaId = mediaId;
    }

    public void startQuery(final int token) {
        // Copied, so a later setMediaId does not change the row this query reads.
        final long id = mediaId;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                ShareHistoryItem item = null;
                // A null cursor is allowed here, because try-with-resources skips close for null;
                // the cursor is closed before posting, since the item already holds copies.
                try (Cursor cursor = resolver.query(ContentUris.withAppendedId(itemsUri, id), COLUMNS, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        item = new ShareHistoryItem(cursor);
                    }
                }
                final ShareHistoryItem result = item;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null || listener == null) {
                            return;
                        }
                        // Token 0 gets the whole item; any other token passes on only the id,
                        // status and error code.
                        if (token == 0) {
                            listener.onMediaStatusChanged(result);
                        } else {
                            listener.onStatusDataChanged(result.getMediaId(), result.getStatus(), result.getErrorCode());
                        }
                    }
                });
            }
        });
    }
}
