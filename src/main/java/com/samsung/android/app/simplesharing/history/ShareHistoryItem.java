/*
 * Snapshot of one row of the share store, copied from a cursor's current row when it is built, so
 * it stays valid after the cursor closes; progress and sent size come from the status alone.
 */
package com.samsung.android.app.simplesharing.history;

import android.database.Cursor;

/** One sent item of the share store: its status, size and link. */
public class ShareHistoryItem {
    private final long mediaId;
    private final int status;
    private final int errorCode;
    private final long totalSize;
    private final String link;
    private final String code;
    private final long expiration;

    /**
     * The cursor must already be on a row, and its projection must hold all seven columns, or
     * getColumnIndexOrThrow throws.
     */
    ShareHistoryItem(Cursor cursor) {
        mediaId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
        errorCode = cursor.getInt(cursor.getColumnIndexOrThrow("error"));
        totalSize = cursor.getLong(cursor.getColumnIndexOrThrow("size"));
        link = cursor.getString(cursor.getColumnIndexOrThrow("share_code_url"));
        code = cursor.getString(cursor.getColumnIndexOrThrow("share_code"));
        expiration = cursor.getLong(cursor.getColumnIndexOrThrow("expire_date"));
    }

    public long getMediaId() {
        return mediaId;
    }

    public int getStatus() {
        return status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public long getTotalSize() {
        return totalSize;
    }

    /** The store keeps no byte count while sending: all of it once sent (200), none before. */
    public long getSentSize() {
        // Example: status 200 with size 5000 gives 5000; any other status gives 0.
        return status == 200 ? totalSize : 0;
    }

    /**
     * Same rule: 100 at status 200 and 0 otherwise, so no in-between percent is ever reported.
     */
    public int getProgress() {
        return status == 200 ? 100 : 0;
    }

    public String getLink() {
        return link;
    }

    public String getCode() {
        return code;
    }

    public long getExpiration() {
        return expiration;
    }
}
