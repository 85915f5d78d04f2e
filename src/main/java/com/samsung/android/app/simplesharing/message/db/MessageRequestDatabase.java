/*
 * Keeps message requests in one SQLite table behind a single shared helper. Callers add requests,
 * and getNextPendingRequest marks the oldest pending one as in progress. removeInProgressRequest
 * deletes it once it is done, so the next call moves on to the following request. Rows are read
 * through first, which maps the COLUMNS order into a MessageRequest.
 */
package com.samsung.android.app.simplesharing.message.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.samsung.android.app.simplesharing.message.model.MessageRequest;

/**
 * The queue of message requests (message_request.db): requests wait as pending (status 0) in the
 * order they came; the one being sent is in progress (status 1) until its answer removes it.
 */
public class MessageRequestDatabase extends SQLiteOpenHelper {
    private static final String TABLE = "message_request";
    private static final String[] COLUMNS = {"caller_package", "recipient", "subject", "body",
            "bgrequest_id", "bearer_type", "request_time"};
    /**
     * Shared helper, rebuilt by getInstance whenever the caller's application context is not the
     * same object as the one it holds.
     */
    private static MessageRequestDatabase instance;
    private final Context appContext;

    public static synchronized MessageRequestDatabase getInstance(Context context) {
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new MessageRequestDatabase(context.getApplicationContext());
        }
        return instance;
    }

    private MessageRequestDatabase(Context context) {
        super(context, "message_request.db", null, 1);
        appContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE message_request (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " caller_package TEXT, recipient TEXT, subject TEXT, body TEXT, bgrequest_id INTEGER,"
                + " bearer_type INTEGER, request_time INTEGER, status INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean addRequest(MessageRequest request) {
        ContentValues values = new ContentValues();
        values.put("caller_package", request.getCallerPackageName());
        values.put("recipient", request.getTo());
        values.put("subject", request.getSubject());
        values.put("body", request.getMsgBody());
        values.put("bgrequest_id", request.getBgRequestId());
        values.put("bearer_type", request.getBearerType());
        values.put("request_time", request.getRequestTime());
        // insert returns -1 when the row could not be written, so any row id of 0 or more counts
        // as success.
        return getWritableDatabase().insert(TABLE, null, values) >= 0;
    }

    public MessageRequest getInProgressRequest() {
        return first("status = 1");
    }

    public long getInProgressRequestTime() {
        MessageRequest request = getInProgressRequest();
        // Gives 0 when no request is in progress.
        return request == null ? 0L : request.getRequestTime();
    }

    public void removeInProgressRequest() {
        // Deletes every row with status 1, not just one.
        getWritableDatabase().delete(TABLE, "status = 1", null);
    }

    /** The oldest pending request, now in progress from this second on; null when none waits. */
    public synchronized MessageRequest getNextPendingRequest() {
        // The request is read before the update, so the returned object keeps its stored
        // request_time, not the new one.
        MessageRequest request = first("status = 0");
        if (request != null) {
            ContentValues values = new ContentValues();
            values.put("status", 1);
            values.put("request_time", System.currentTimeMillis() / 1000);
            // MIN(_id) among pending rows is the same row first picked (ordered by _id, limit 1),
            // so the returned request is the one marked. The new time is in seconds.
            getWritableDatabase().update(TABLE, values,
                    "_id = (SELECT MIN(_id) FROM message_request WHERE status = 0)", null);
        }
        return request;
    }

    private MessageRequest first(String selection) {
        // Ordered by _id ascending with limit "1", so only the oldest matching row is read. The
        // cursor indices 0 to 6 follow COLUMNS.
        try (Cursor c = getReadableDatabase().query(TABLE, COLUMNS, selection, null, null, null, "_id", "1")) {
            if (!c.moveToFirst()) {
                return null;
            }
            return new MessageRequest(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
                    c.getLong(4), c.getInt(5), c.getLong(6));
        }
    }
}
