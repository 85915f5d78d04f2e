/*
 * Extends ContentQueryHandler so the share services can start store updates and deletes without
 * waiting, and turns each finished query into calls on a ShareServiceCallback chosen by the
 * query's token. The cookie given with a query is the ShareItem it was made for, and its extras
 * are copied into the items built from result rows. Tokens that list rows (13, 14, 16, 20, 21, 33)
 * make one callback per row, while tokens 31 and 34 read only the first row. Each cursor that
 * arrives is closed once it is handled. For an update or delete, only token 23 with a positive row
 * count leads to a callback.
 */
package com.samsung.android.app.simplesharing.linksharing.working.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.util.NetworkUtils;
import com.samsung.android.app.simplesharing.linksharing.database.ContentQueryHandler;
import com.samsung.android.app.simplesharing.linksharing.working.model.ShareItem;

/**
 * The share services' store queries and what follows from their answers: a finished link shows
 * its notification, downloaded files complete the download, a restart resumes what was left,
 * a reset clears notifications.
 */
public class QueryDispatcher extends ContentQueryHandler {

    private static final String TAG = "QueryDispatcher";
    private final ShareServiceCallback callback;
    private final Context context;

    public QueryDispatcher(ShareServiceCallback callback, Context context) {
        super(context.getContentResolver());
        this.callback = callback;
        this.context = context;
    }

    /**
     * Only starts the update; its row count arrives later in onOperationComplete under the same
     * token.
     */
    public void update(int token, Object cookie, Uri uri, ContentValues values, String selection,
                       String[] selectionArgs) {
        startUpdate(token, cookie, uri, values, selection, selectionArgs);
    }

    /**
     * Like update, the row count comes back later through onOperationComplete.
     */
    public void delete(int token, Object cookie, Uri uri, String selection, String[] selectionArgs) {
        startDelete(token, cookie, uri, selection, selectionArgs);
    }

    @Override
    protected void onQueryCompleted(int token, Object cookie, Cursor cursor) {
        // With no cursor nothing reaches the callback, not even onResult, so the request gets no
        // answer from here.
        if (cursor == null) {
            Logger.error("query " + token + ": no cursor", TAG);
            return;
        }
        // A cookie that is not a ShareItem, null included, gives an empty ShareItem, so the
        // per-token code can read extras and ids without null checks.
        ShareItem request = cookie instanceof ShareItem ? (ShareItem) cookie : new ShareItem();
        try {
            switch (token) {
                case 31:
                    // The item counts as shared only when its first row has status 200; an empty
                    // cursor or any other status ends the request through onResult with its start
                    // id and request code, not a share event.
                    if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex("status")) == 200) {
                        request.setContentsToken(cursor.getString(cursor.getColumnIndex("token")));
                        request.setShareCode(cursor.getString(cursor.getColumnIndex("share_code")));
                        request.setExpireTime(cursor.getLong(cursor.getColumnIndex("expire_date")));
                        request.getExtras().putString("extra_share_code_url",
                                cursor.getString(cursor.getColumnIndex("share_code_url")));
                        request.getExtras().putString("extra_to_list", cursor.getString(cursor.getColumnIndex("to_list")));
                        callback.onShareEvent(request);
                    } else {
                        callback.onResult(request.getStartId(), request.getRequest());
                    }
                    break;
                case 11:
                    callback.onDownloadCompleted(request);
                    break;
                case 13:
                case 14:
                    // moveToNext starts before the first row, so every row is visited; each row
                    // becomes its own ShareItem built from the request's extras and that row's
                    // _id.
                    while (cursor.moveToNext()) {
                        ShareItem resume = new ShareItem(request.getExtras());
                        resume.setMediaId(cursor.getLong(cursor.getColumnIndex("_id")));
                        // Token 13 resumes with trigger 2008 and token 14 with 2001; for example a
                        // row with _id 42 from token 14 becomes a ShareItem for media 42 with
                        // trigger 2001.
                        resume.setTrigger(token == 13 ? 2008 : 2001);
                        callback.onResumeRequested(resume);
                    }
                    // These run even when the cursor had no rows, so the receiver still hears the
                    // network type and the request still ends with result 8000.
                    callback.notifyReceiver(NetworkUtils.getNetworkType(context));
                    callback.onResult(request.getStartId(), 8000);
                    break;
                case 34:
                    if (cursor.moveToFirst()) {
                        // Column 0 is read by position, so the token 34 query has to return
                        // to_list first; with no row the progress still goes out, just without the
                        // list.
                        request.getExtras().putString("extra_to_list", cursor.getString(0));
                    }
                    callback.onNotifyProgress(request);
                    break;
                case 16:
                    while (cursor.moveToNext()) {
                        ShareItem pending = new ShareItem(request.getExtras());
                        pending.setMediaId(cursor.getLong(cursor.getColumnIndex("_id")));
                        // Each listed row is reported as progress with result 4.
                        pending.setResult(4);
                        callback.onNotifyProgress(pending);
                    }
                    break;
                case 20:
                case 21:
                    while (cursor.moveToNext()) {
                        // Cleared items carry only the row id, none of the request's extras.
                        ShareItem cleared = new ShareItem();
                        cleared.setMediaId(cursor.getLong(cursor.getColumnIndex("_id")));
                        callback.onClearRequested(cleared);
                    }
                    break;
                case 33:
                    while (cursor.moveToNext()) {
                        ShareItem interrupted = new ShareItem(request.getExtras());
                        interrupted.setMediaId(cursor.getLong(cursor.getColumnIndex("_id")));
                        callback.onCancelRequested(interrupted);
                    }
                    break;
                default:
                    break;
            }
        } finally {
            // Closed in finally, so an exception from a callback or from a missing column
            // (getColumnIndex giving -1) still releases the cursor.
            cursor.close();
        }
    }

    @Override
    protected void onOperationComplete(int token, Object cookie, int result) {
        Logger.debug("operation " + token + ": " + result + " rows", TAG);
        // A positive row count for token 23 asks for everything to be downloaded; zero rows
        // changed, or any other token, is only logged.
        if (token == 23 && result > 0) {
            callback.onDownloadAllRequested();
        }
    }
}
