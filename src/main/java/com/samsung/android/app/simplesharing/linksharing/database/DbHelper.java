/*
 * Builds the share store's SQLite schema, five tables and one view, the first time share.db is
 * opened. getInstance hands every caller the one helper tied to the current application context,
 * so they share one open database. onCreate runs only when the file does not exist yet. VERSION is
 * 1 and onUpgrade is empty, so a schema change reaches existing installs only through upgrade
 * steps there.
 */
package com.samsung.android.app.simplesharing.linksharing.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The share store's database (share.db): items ("media", one row per shared or received item,
 * media_box 1 = received, 2 = sent), their files ("content"), the addresses they went to, the
 * recent share contacts (time_stamp: when the row was added) and app usage, and view_contents (each file with its item's columns;
 * an item without files gives one row with empty file columns).
 */
public class DbHelper extends SQLiteOpenHelper {

    private static final String NAME = "share.db";
    /**
     * onUpgrade is called only when this number is higher than the one stored in the file.
     */
    private static final int VERSION = 1;
    private static DbHelper instance;
    /**
     * Kept to detect a different application context in getInstance.
     */
    private final Context appContext;

    /**
     * Spliced into the view's SELECT list, so each name must match a column of the media table
     * exactly.
     */
    private static final String MEDIA_COLUMNS = "media_box, date, app, status, error, token,"
            + " recipient_ids, to_list, expire_date, share_code, share_code_url, share_code_expire_date,"
            + " share_type, total_content_cnt, content_cnt, size, preview, media_data_str,"
            + " media_data_str2, media_data_int2, badge_status, share_reserved";

    /** One helper per application (a new application, e.g. in a test, gets its own). */
    public static synchronized DbHelper getInstance(Context context) {
        // Compared by reference. For example, after a new Application instance, context A differs
        // from stored B, so a new helper is built.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new DbHelper(context.getApplicationContext());
        }
        return instance;
    }

    private DbHelper(Context context) {
        // A null CursorFactory means the default SQLiteCursor.
        super(context, NAME, null, VERSION);
        appContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Most numeric columns are NOT NULL with default 0, so rows inserted without them read 0,
        // not null; app defaults to 'remoteshare'.
        db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " media_box INTEGER NOT NULL DEFAULT 0, date INTEGER NOT NULL DEFAULT 0,"
                + " app TEXT DEFAULT 'remoteshare', status INTEGER NOT NULL DEFAULT 0, error INTEGER,"
                + " token TEXT, recipient_ids TEXT, to_list TEXT, expire_date INTEGER NOT NULL DEFAULT 0,"
                + " share_code TEXT, share_code_url TEXT, share_code_expire_date INTEGER NOT NULL DEFAULT 0,"
                + " share_type INTEGER NOT NULL DEFAULT 0, total_content_cnt INTEGER NOT NULL DEFAULT 0,"
                + " content_cnt INTEGER NOT NULL DEFAULT 0, size INTEGER NOT NULL DEFAULT 0, preview TEXT,"
                + " media_data_str TEXT, media_data_str2 TEXT, media_data_int2 INTEGER NOT NULL DEFAULT 0,"
                + " badge_status INTEGER NOT NULL DEFAULT 0, share_reserved TEXT)");
        // Each file row points at its item through media_id; no foreign key is declared, so
        // deleting an item leaves its files unless removed separately.
        db.execSQL("CREATE TABLE content (_id INTEGER PRIMARY KEY AUTOINCREMENT, media_id INTEGER NOT NULL,"
                + " filename TEXT, file_size INTEGER NOT NULL DEFAULT 0, content_type TEXT,"
                + " file_type INTEGER NOT NULL DEFAULT 0, sef_file_type INTEGER NOT NULL DEFAULT 0,"
                + " local_file TEXT, remote_uri TEXT, thumbnail_uri TEXT, thumbnail_small_uri TEXT,"
                + " cloud_id TEXT, cloud_thumb_path TEXT, cloud_size INTEGER NOT NULL DEFAULT 0,"
                + " cloud_cached_path TEXT, is_cloud INTEGER NOT NULL DEFAULT 0)");
        // Serves the view's join and any per-item file lookup by media_id.
        db.execSQL("CREATE INDEX content_media_id ON content (media_id)");
        db.execSQL("CREATE TABLE address (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT)");
        // time_stamp defaults to insert time in milliseconds: strftime('%s','now') gives whole
        // seconds, times 1000. For example, 1000 s becomes 1,000,000.
        db.execSQL("CREATE TABLE recent_share_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " media_id INTEGER, lookup_uris TEXT, phone_numbers TEXT,"
                + " frequnce INTEGER NOT NULL DEFAULT 0, group_count INTEGER NOT NULL DEFAULT 0, group_image BLOB,"
                + " time_stamp INTEGER NOT NULL DEFAULT (CAST(strftime('%s', 'now') AS INTEGER) * 1000))");
        db.execSQL("CREATE TABLE app_usage_stats (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " packge_name TEXT, activity_name TEXT, launch_count INTEGER NOT NULL DEFAULT 0,"
                + " last_time_stamp INTEGER NOT NULL DEFAULT 0)");
        // LEFT JOIN from media: an item with three files gives three rows. An item with none gives
        // one row whose _id and file columns are null, since _id is content._id.
        db.execSQL("CREATE VIEW view_contents AS SELECT content._id AS _id, media._id AS media_id,"
                + " filename, file_size, content_type, file_type, sef_file_type, local_file, remote_uri,"
                + " thumbnail_uri, thumbnail_small_uri, cloud_id, cloud_thumb_path, cloud_size,"
                + " cloud_cached_path, is_cloud, " + MEDIA_COLUMNS
                + " FROM media LEFT JOIN content ON content.media_id = media._id");
    }

    /**
     * Nothing runs on an upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
