/*
 * Runs content-provider reads and batch writes on background threads and posts each result back to
 * the looper this handler was built on, where subclasses override onQueryCompleted and
 * onOperationComplete. query uses one shared daemon thread, so queries from every instance run one
 * after another. startApplyBatch uses the AsyncTask pool, so batches may overlap each other and
 * the queries. Inherited startInsert, startUpdate and startDelete run on AsyncQueryHandler's own
 * worker, whose handler here logs a thrown RuntimeException rather than letting it escape.
 */
package com.samsung.android.app.simplesharing.linksharing.database;

import android.content.AsyncQueryHandler;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Queries, updates and batches on a content provider off the caller's thread; the outcome comes
 * back on the caller's thread (onQueryCompleted / onQueryComplete with the cursor,
 * onOperationComplete with the rows an update, insert or delete touched). A failed operation is
 * logged and has no outcome.
 */
public class ContentQueryHandler extends AsyncQueryHandler {

    /** One thread for the queries, in the order they were asked. */
    private static final Executor QUERIES = Executors.newSingleThreadExecutor(r -> {
        // The thread is a daemon, so a pending query does not keep the process alive.
        Thread thread = new Thread(r, "ContentQuery");
        thread.setDaemon(true);
        return thread;
    });
    private final ContentResolver resolver;

    public ContentQueryHandler(ContentResolver resolver) {
        super(resolver);
        this.resolver = resolver;
    }

    /** Queries off the caller's thread; the cursor comes back on this handler's thread. */
    public void query(final int token, final Object cookie, final Uri uri, final String[] projection,
                      final String selection, final String[] selectionArgs, final String orderBy) {
        // Static executor: queries from all handlers queue on this one thread in submission order.
        QUERIES.execute(() -> {
            Cursor cursor = null;
            try {
                cursor = resolver.query(uri, projection, selection, selectionArgs, orderBy);
                if (cursor != null) {
                    // getCount makes the cursor read its rows here, off the caller's thread,
                    // rather than on first use.
                    cursor.getCount();
                }
            } catch (RuntimeException e) {
                // The cursor stays null, and the completion below still runs with that null.
                Logger.error("query " + token + " failed: " + e, "ContentQueryHandler");
            }
            // An effectively final copy, needed for the lambda's capture.
            final Cursor result = cursor;
            // post() runs the callback on this handler's looper, normally the thread that built
            // the handler.
            post(() -> onQueryComplete(token, cookie, result));
        });
    }

    public void queryAsync(int token, Object cookie, Uri uri, String[] projection, String selection,
                           String[] selectionArgs, String orderBy) {
        // Same path as query: the shared query thread, then a callback through onQueryComplete.
        query(token, cookie, uri, projection, selection, selectionArgs, orderBy);
    }

    public void startApplyBatch(final int token, final Object cookie, final String authority,
                                final ArrayList<ContentProviderOperation> operations) {
        // Runs on the shared AsyncTask pool, not the query thread, so there is no ordering against
        // queries.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                // count is the length of the results array, one result per applied operation; for
                // example, three operations give 3.
                final int count = resolver.applyBatch(authority, operations).length;
                post(() -> onOperationComplete(token, cookie, count));
            } catch (Exception e) {
                // Covers RemoteException and OperationApplicationException too; after logging,
                // onOperationComplete is never called.
                Logger.error("applyBatch failed: " + e, "ContentQueryHandler");
            }
        });
    }

    @Override
    protected Handler createHandler(Looper looper) {
        // The worker the base class uses for its start* calls. When super throws, it sends no
        // reply, so no completion callback follows.
        return new WorkerHandler(looper) {
            @Override
            public void handleMessage(Message msg) {
                try {
                    super.handleMessage(msg);
                } catch (RuntimeException e) {
                    Logger.error("operation " + msg.what + " failed: " + e, "ContentQueryHandler");
                }
            }
        };
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // Both query and the inherited startQuery end here, so subclasses override only
        // onQueryCompleted.
        onQueryCompleted(token, cookie, cursor);
    }

    protected void onQueryCompleted(int token, Object cookie, Cursor cursor) {
    }

    @Override
    protected void onInsertComplete(int token, Object cookie, Uri uri) {
        // An insert reports as a row count: 1 when a Uri came back, 0 when it was null.
        onOperationComplete(token, cookie, uri == null ? 0 : 1);
    }

    @Override
    protected void onUpdateComplete(int token, Object cookie, int result) {
        onOperationComplete(token, cookie, result);
    }

    @Override
    protected void onDeleteComplete(int token, Object cookie, int result) {
        onOperationComplete(token, cookie, result);
    }

    /**
     * Default does nothing. Insert, update, delete and batch all report here, so the token must
     * tell them apart.
     */
    protected void onOperationComplete(int token, Object cookie, int result) {
    }
}
