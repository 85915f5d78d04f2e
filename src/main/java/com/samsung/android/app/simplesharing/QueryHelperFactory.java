/*
 * Routes the viewer's asynchronous share-store query results by token to ViewerActivity. Token 100
 * passes the cursor on, 200 merges download paths into the shown files and then posts the token to
 * the activity's handler, and 300 stores the share code and its expiry.
 */
package com.samsung.android.app.simplesharing;

import android.content.ContentResolver;
import android.database.Cursor;

import com.samsung.android.app.simplesharing.common.AsyncQueryHelper;
import com.samsung.android.app.simplesharing.content.ContentBase;

/**
 * The viewer's queries of the share store: 100 the item with its files (the content list), 200 the
 * files' download state (then the viewer refreshes), 300 a sent item's share code.
 */
class QueryHelperFactory extends AsyncQueryHelper {

    private final ViewerActivity activity;

    QueryHelperFactory(ViewerActivity activity, ContentResolver cr) {
        super(cr);
        this.activity = activity;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        switch (token) {
            case 100:
                // The cursor is not closed here; loadContentList takes it as it is.
                activity.loadContentList(cursor);
                return;
            case 200:
                if (cursor != null) {
                    // Each row is matched against every file by _id, and a row whose local_file is
                    // null changes nothing. For example, row _id 7 with a path marks file 7 as
                    // downloaded with that path. The loop stops early if the activity's list is
                    // null.
                    while (cursor.moveToNext() && activity.contentList != null) {
                        String localFile = cursor.getString(cursor.getColumnIndex("local_file"));
                        for (ContentBase content : activity.contentList) {
                            if (content.getId() == cursor.getInt(cursor.getColumnIndex("_id")) && localFile != null) {
                                content.setFilePath(localFile);
                                content.setDownloaded(true);
                            }
                        }
                    }
                    cursor.close();
                }
                // This is sent even when the cursor is null, so the handler sees token 200 in
                // every case.
                activity.handler.sendMessage(activity.handler.obtainMessage(token));
                return;
            case 300:
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        activity.shareCode = cursor.getString(cursor.getColumnIndex("share_code"));
                        activity.shareCodeExpireDate = cursor.getLong(cursor.getColumnIndex("share_code_expire_date"));
                        activity.onShareCodeUpdated();
                    }
                    cursor.close();
                }
                return;
            default:
                if (cursor != null) {
                    cursor.close();
                }
        }
    }
}
