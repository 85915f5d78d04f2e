/*
 * Defines the six-table SQLite schema for boxes of shared content, their files, app usage counts,
 * uploads, downloads and finished downloads, and serves a lazily built DAO for each table. The
 * open helper's delegate creates the tables on first open, checks them against an expected layout
 * on later opens, turns on foreign keys on every open and forwards lifecycle events to registered
 * callbacks. The invalidation tracker watches the same six tables. clearAllTables empties them in
 * one transaction and then compacts the file. The DAO getters share one lock on the database
 * instance.
 */
package com.samsung.android.app.simplesharing.data.source.local;

import android.os.Build;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Room database implementation; DAO objects are created on first request and then reused for the
 * life of this instance.
 */
public final class LinkShareDatabase_Impl extends LinkShareDatabase {
    /**
     * Volatile so that a DAO published inside the locked block of its getter is seen fully built
     * by the unlocked read at the start of that getter.
     */
    private volatile DownloadDao downloadDao;
    private volatile DownloadedDao downloadedDao;
    private volatile AppUsageDao appUsageDao;
    private volatile UploadDao uploadDao;
    private volatile BoxDao boxDao;
    private volatile ContentDao contentDao;

    @Override // androidx.room.RoomDatabase
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate is built for schema version 6, and the first hash passed after it must
        // equal the value that createAllTables writes into room_master_table, or the stored
        // identity check fails on open.
        RoomOpenHelper callback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(6) {
            @Override // androidx.room.RoomOpenHelper.Delegate
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Table names, column order, types and NOT NULL flags here must match what
                // onValidateSchema expects column for column, or a later open fails validation.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `box` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `link_id` TEXT, `type` INTEGER NOT NULL, `url` TEXT, `size` INTEGER NOT NULL, `content_cnt` INTEGER NOT NULL, `create_time` INTEGER NOT NULL, `expire_time` INTEGER NOT NULL, `status` INTEGER NOT NULL, `preview_url` TEXT, `preview_updated` INTEGER NOT NULL, `preview_size` INTEGER NOT NULL, `device_name` TEXT, `sender` TEXT)");
                // Deleting a box row cascades to its content rows, but only while foreign keys are
                // on, which onOpen switches on for each connection.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `content` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `box_id` INTEGER NOT NULL, `file_name` TEXT, `mime_type` TEXT, `local_uri` TEXT, `remote_uri` TEXT, `thumbnail_uri` TEXT, `file_size` INTEGER NOT NULL, `cloud_id` TEXT, `cloud_hash` TEXT, `is_downloaded` INTEGER NOT NULL, `shot_mode` INTEGER NOT NULL, FOREIGN KEY(`box_id`) REFERENCES `box`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                // Indexes the child side of the box foreign key, so cascading deletes and lookups
                // by box do not need a full scan of content.
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_content_box_id` ON `content` (`box_id`)");
                // Composite primary key: one row per package and activity pair, so inserting the
                // same pair again conflicts instead of adding a duplicate.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `app_usage_stats` (`package_name` TEXT NOT NULL, `activity_name` TEXT NOT NULL, `last_access_time` INTEGER NOT NULL, `count` INTEGER NOT NULL, PRIMARY KEY(`package_name`, `activity_name`))");
                // The session column gets the default '0'; onValidateSchema expects exactly this
                // default text, so changing one requires changing the other.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `upload` (`uri` TEXT NOT NULL, `file_name` TEXT NOT NULL, `file_size` INTEGER NOT NULL, `content_type` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `link_id` TEXT NOT NULL, `upload_url` TEXT NOT NULL, `hash` TEXT NOT NULL, `uploaded_size` INTEGER NOT NULL, `link` INTEGER NOT NULL, `box_id` INTEGER NOT NULL, `paused_by_user` INTEGER NOT NULL, `session` TEXT NOT NULL DEFAULT '0', `content_id` INTEGER NOT NULL, `shot_mode` INTEGER NOT NULL, `cloud_id` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `download` (`box_id` INTEGER NOT NULL, `content_id` INTEGER NOT NULL, `file_size` INTEGER NOT NULL, `file_name` TEXT NOT NULL, `download_url` TEXT NOT NULL, `mime_type` TEXT NOT NULL, `file_path` TEXT, `downloaded_size` INTEGER NOT NULL, `paused_by_user` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `downloaded` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `file_size` INTEGER NOT NULL, `file_name` TEXT NOT NULL, `mime_type` TEXT NOT NULL, `file_path` TEXT NOT NULL)");
                // Holds the schema identity so that later opens can detect a database created with
                // a different schema.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps a single row at the fixed id, so running table creation
                // again overwrites the stored hash instead of failing.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '37920a20cd853fa757c0aa312a952409')");
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Used for destructive migration; every table is dropped before callbacks are
                // told, so callbacks see an empty schema.
                _db.execSQL("DROP TABLE IF EXISTS `box`");
                _db.execSQL("DROP TABLE IF EXISTS `content`");
                _db.execSQL("DROP TABLE IF EXISTS `app_usage_stats`");
                _db.execSQL("DROP TABLE IF EXISTS `upload`");
                _db.execSQL("DROP TABLE IF EXISTS `download`");
                _db.execSQL("DROP TABLE IF EXISTS `downloaded`");
                // mCallbacks may be null when none were registered; the size is read once and
                // callbacks are invoked in list order.
                if (LinkShareDatabase_Impl.this.mCallbacks != null) {
                    int _size = LinkShareDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < _size; i++) {
                        LinkShareDatabase_Impl.this.mCallbacks.get(i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onCreate(SupportSQLiteDatabase _db) {
                // Runs only after the tables are first created, letting callbacks seed data into
                // the new schema.
                if (LinkShareDatabase_Impl.this.mCallbacks != null) {
                    int _size = LinkShareDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < _size; i++) {
                        LinkShareDatabase_Impl.this.mCallbacks.get(i).onCreate(_db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onOpen(SupportSQLiteDatabase _db) {
                // Stores the open connection before anything else so that base class code used by
                // later steps, such as the invalidation tracker, works on this handle.
                LinkShareDatabase_Impl.this.mDatabase = _db;
                // SQLite leaves foreign key enforcement off on each new connection, so without
                // this the content cascade and the constraint checks would not happen.
                _db.execSQL("PRAGMA foreign_keys = ON");
                // Sets up change tracking on this connection before callbacks run, so queries
                // issued from onOpen callbacks are already observed.
                LinkShareDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (LinkShareDatabase_Impl.this.mCallbacks != null) {
                    int _size = LinkShareDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < _size; i++) {
                        LinkShareDatabase_Impl.this.mCallbacks.get(i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Runs before any migration step so that triggers left on the old schema do not
                // fire during table changes.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Each Column takes name, type, NOT NULL flag, primary key position (0 means not
                // part of the key), default value and a source flag; equality with the table read
                // from disk decides validity.
                HashMap<String, TableInfo.Column> _columnsBox = new HashMap<>(14);
                _columnsBox.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsBox.put("link_id", new TableInfo.Column("link_id", "TEXT", false, 0, null, 1));
                _columnsBox.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
                _columnsBox.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, 1));
                _columnsBox.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, 1));
                _columnsBox.put("content_cnt", new TableInfo.Column("content_cnt", "INTEGER", true, 0, null, 1));
                _columnsBox.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0, null, 1));
                _columnsBox.put("expire_time", new TableInfo.Column("expire_time", "INTEGER", true, 0, null, 1));
                _columnsBox.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
                _columnsBox.put("preview_url", new TableInfo.Column("preview_url", "TEXT", false, 0, null, 1));
                _columnsBox.put("preview_updated", new TableInfo.Column("preview_updated", "INTEGER", true, 0, null, 1));
                _columnsBox.put("preview_size", new TableInfo.Column("preview_size", "INTEGER", true, 0, null, 1));
                _columnsBox.put("device_name", new TableInfo.Column("device_name", "TEXT", false, 0, null, 1));
                _columnsBox.put("sender", new TableInfo.Column("sender", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysBox = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesBox = new HashSet<>(0);
                TableInfo _expectedBox = new TableInfo("box", _columnsBox, _foreignKeysBox, _indicesBox);
                TableInfo _infoBox = TableInfo.read(_db, "box");
                // The first mismatching table returns a failure that carries both layouts; tables
                // after it are not checked.
                if (!_expectedBox.equals(_infoBox)) {
                    return new RoomOpenHelper.ValidationResult(false, "box(com.samsung.android.app.simplesharing.data.entity.BoxEntity).\n Expected:\n" + _expectedBox + "\n Found:\n" + _infoBox);
                }
                HashMap<String, TableInfo.Column> _columnsContent = new HashMap<>(12);
                _columnsContent.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsContent.put("box_id", new TableInfo.Column("box_id", "INTEGER", true, 0, null, 1));
                _columnsContent.put("file_name", new TableInfo.Column("file_name", "TEXT", false, 0, null, 1));
                _columnsContent.put("mime_type", new TableInfo.Column("mime_type", "TEXT", false, 0, null, 1));
                _columnsContent.put("local_uri", new TableInfo.Column("local_uri", "TEXT", false, 0, null, 1));
                _columnsContent.put("remote_uri", new TableInfo.Column("remote_uri", "TEXT", false, 0, null, 1));
                _columnsContent.put("thumbnail_uri", new TableInfo.Column("thumbnail_uri", "TEXT", false, 0, null, 1));
                _columnsContent.put("file_size", new TableInfo.Column("file_size", "INTEGER", true, 0, null, 1));
                _columnsContent.put("cloud_id", new TableInfo.Column("cloud_id", "TEXT", false, 0, null, 1));
                _columnsContent.put("cloud_hash", new TableInfo.Column("cloud_hash", "TEXT", false, 0, null, 1));
                _columnsContent.put("is_downloaded", new TableInfo.Column("is_downloaded", "INTEGER", true, 0, null, 1));
                _columnsContent.put("shot_mode", new TableInfo.Column("shot_mode", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysContent = new HashSet<>(1);
                // Arguments are referenced table, ON DELETE action, ON UPDATE action, child
                // columns and parent columns, matching the CASCADE and NO ACTION clauses in the
                // CREATE statement.
                _foreignKeysContent.add(new TableInfo.ForeignKey("box", "CASCADE", "NO ACTION", Arrays.asList("box_id"), Arrays.asList("id")));
                HashSet<TableInfo.Index> _indicesContent = new HashSet<>(1);
                // The false flag marks a non-unique index; its name and column list must match the
                // CREATE INDEX statement.
                _indicesContent.add(new TableInfo.Index("index_content_box_id", false, Arrays.asList("box_id")));
                TableInfo _expectedContent = new TableInfo("content", _columnsContent, _foreignKeysContent, _indicesContent);
                TableInfo _infoContent = TableInfo.read(_db, "content");
                if (!_expectedContent.equals(_infoContent)) {
                    return new RoomOpenHelper.ValidationResult(false, "content(com.samsung.android.app.simplesharing.data.entity.ContentEntity).\n Expected:\n" + _expectedContent + "\n Found:\n" + _infoContent);
                }
                HashMap<String, TableInfo.Column> _columnsAppUsageStats = new HashMap<>(4);
                // Positions 1 and 2 record the key order: package_name first, then activity_name,
                // as in PRIMARY KEY(package_name, activity_name).
                _columnsAppUsageStats.put("package_name", new TableInfo.Column("package_name", "TEXT", true, 1, null, 1));
                _columnsAppUsageStats.put("activity_name", new TableInfo.Column("activity_name", "TEXT", true, 2, null, 1));
                _columnsAppUsageStats.put("last_access_time", new TableInfo.Column("last_access_time", "INTEGER", true, 0, null, 1));
                _columnsAppUsageStats.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysAppUsageStats = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesAppUsageStats = new HashSet<>(0);
                TableInfo _expectedAppUsageStats = new TableInfo("app_usage_stats", _columnsAppUsageStats, _foreignKeysAppUsageStats, _indicesAppUsageStats);
                TableInfo _infoAppUsageStats = TableInfo.read(_db, "app_usage_stats");
                if (!_expectedAppUsageStats.equals(_infoAppUsageStats)) {
                    return new RoomOpenHelper.ValidationResult(false, "app_usage_stats(com.samsung.android.app.simplesharing.data.entity.AppUsageEntity).\n Expected:\n" + _expectedAppUsageStats + "\n Found:\n" + _infoAppUsageStats);
                }
                HashMap<String, TableInfo.Column> _columnsUpload = new HashMap<>(16);
                _columnsUpload.put("uri", new TableInfo.Column("uri", "TEXT", true, 0, null, 1));
                _columnsUpload.put("file_name", new TableInfo.Column("file_name", "TEXT", true, 0, null, 1));
                _columnsUpload.put("file_size", new TableInfo.Column("file_size", "INTEGER", true, 0, null, 1));
                _columnsUpload.put("content_type", new TableInfo.Column("content_type", "TEXT", true, 0, null, 1));
                _columnsUpload.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsUpload.put("link_id", new TableInfo.Column("link_id", "TEXT", true, 0, null, 1));
                _columnsUpload.put("upload_url", new TableInfo.Column("upload_url", "TEXT", true, 0, null, 1));
                _columnsUpload.put("hash", new TableInfo.Column("hash", "TEXT", true, 0, null, 1));
                _columnsUpload.put("uploaded_size", new TableInfo.Column("uploaded_size", "INTEGER", true, 0, null, 1));
                _columnsUpload.put("link", new TableInfo.Column("link", "INTEGER", true, 0, null, 1));
                _columnsUpload.put("box_id", new TableInfo.Column("box_id", "INTEGER", true, 0, null, 1));
                _columnsUpload.put("paused_by_user", new TableInfo.Column("paused_by_user", "INTEGER", true, 0, null, 1));
                // Default given with its quotes as it appears in the DDL, '0' rather than 0,
                // because it is compared as text against what is read from the schema.
                _columnsUpload.put("session", new TableInfo.Column("session", "TEXT", true, 0, "'0'", 1));
                _columnsUpload.put("content_id", new TableInfo.Column("content_id", "INTEGER", true, 0, null, 1));
                _columnsUpload.put("shot_mode", new TableInfo.Column("shot_mode", "INTEGER", true, 0, null, 1));
                _columnsUpload.put("cloud_id", new TableInfo.Column("cloud_id", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysUpload = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesUpload = new HashSet<>(0);
                TableInfo _expectedUpload = new TableInfo("upload", _columnsUpload, _foreignKeysUpload, _indicesUpload);
                TableInfo _infoUpload = TableInfo.read(_db, "upload");
                if (!_expectedUpload.equals(_infoUpload)) {
                    return new RoomOpenHelper.ValidationResult(false, "upload(com.samsung.android.app.simplesharing.data.entity.UploadEntity).\n Expected:\n" + _expectedUpload + "\n Found:\n" + _infoUpload);
                }
                HashMap<String, TableInfo.Column> _columnsDownload = new HashMap<>(10);
                _columnsDownload.put("box_id", new TableInfo.Column("box_id", "INTEGER", true, 0, null, 1));
                _columnsDownload.put("content_id", new TableInfo.Column("content_id", "INTEGER", true, 0, null, 1));
                _columnsDownload.put("file_size", new TableInfo.Column("file_size", "INTEGER", true, 0, null, 1));
                _columnsDownload.put("file_name", new TableInfo.Column("file_name", "TEXT", true, 0, null, 1));
                _columnsDownload.put("download_url", new TableInfo.Column("download_url", "TEXT", true, 0, null, 1));
                _columnsDownload.put("mime_type", new TableInfo.Column("mime_type", "TEXT", true, 0, null, 1));
                _columnsDownload.put("file_path", new TableInfo.Column("file_path", "TEXT", false, 0, null, 1));
                _columnsDownload.put("downloaded_size", new TableInfo.Column("downloaded_size", "INTEGER", true, 0, null, 1));
                _columnsDownload.put("paused_by_user", new TableInfo.Column("paused_by_user", "INTEGER", true, 0, null, 1));
                _columnsDownload.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysDownload = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesDownload = new HashSet<>(0);
                TableInfo _expectedDownload = new TableInfo("download", _columnsDownload, _foreignKeysDownload, _indicesDownload);
                TableInfo _infoDownload = TableInfo.read(_db, "download");
                if (!_expectedDownload.equals(_infoDownload)) {
                    return new RoomOpenHelper.ValidationResult(false, "download(com.samsung.android.app.simplesharing.data.entity.DownloadEntity).\n Expected:\n" + _expectedDownload + "\n Found:\n" + _infoDownload);
                }
                HashMap<String, TableInfo.Column> _columnsDownloaded = new HashMap<>(5);
                _columnsDownloaded.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsDownloaded.put("file_size", new TableInfo.Column("file_size", "INTEGER", true, 0, null, 1));
                _columnsDownloaded.put("file_name", new TableInfo.Column("file_name", "TEXT", true, 0, null, 1));
                _columnsDownloaded.put("mime_type", new TableInfo.Column("mime_type", "TEXT", true, 0, null, 1));
                _columnsDownloaded.put("file_path", new TableInfo.Column("file_path", "TEXT", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysDownloaded = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesDownloaded = new HashSet<>(0);
                TableInfo _expectedDownloaded = new TableInfo("downloaded", _columnsDownloaded, _foreignKeysDownloaded, _indicesDownloaded);
                TableInfo _infoDownloaded = TableInfo.read(_db, "downloaded");
                if (!_expectedDownloaded.equals(_infoDownloaded)) {
                    return new RoomOpenHelper.ValidationResult(false, "downloaded(com.samsung.android.app.simplesharing.data.entity.DownloadedEntity).\n Expected:\n" + _expectedDownloaded + "\n Found:\n" + _infoDownloaded);
                }
                // Reached only when all six tables match.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "37920a20cd853fa757c0aa312a952409", "e51f8ecae2a6ae805f92684b576eb905");
        // The built helper uses the configured database name and routes SQLite lifecycle events
        // through the RoomOpenHelper above; a null name gives an in-memory database.
        SupportSQLiteOpenHelper.Configuration.Builder configBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        configBuilder.name(configuration.name);
        configBuilder.callback(callback);
        return configuration.sqliteOpenHelperFactory.create(configBuilder.build());
    }

    @Override // androidx.room.RoomDatabase
    protected InvalidationTracker createInvalidationTracker() {
        // The two empty maps mean no shadow tables and no views; the six names listed are the
        // tables whose writes notify observers of changes.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "box", "content", "app_usage_stats", "upload", "download", "downloaded");
    }

    @Override // androidx.room.RoomDatabase
    public void clearAllTables() {
        int deferForeignKeys;
        // Throws when called on the main thread, because the deletes, checkpoint and VACUUM below
        // block on disk I/O.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        // From API 21 on, foreign key checks are deferred instead of being switched off.
        if (Build.VERSION.SDK_INT >= 21) {
            deferForeignKeys = 1;
        } else {
            deferForeignKeys = 0;
        }
        try {
            if (deferForeignKeys == 0) {
                _db.execSQL("PRAGMA foreign_keys = FALSE");
            }
            super.beginTransaction();
            if (deferForeignKeys != 0) {
                // With deferred checks, the constraints are checked only at commit, when box and
                // content are both empty, so the delete order cannot fail halfway.
                _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            }
            // Parents are deleted before children; on an old API level with enforcement off,
            // content rows are removed only by the explicit delete that follows.
            _db.execSQL("DELETE FROM `box`");
            _db.execSQL("DELETE FROM `content`");
            _db.execSQL("DELETE FROM `app_usage_stats`");
            _db.execSQL("DELETE FROM `upload`");
            _db.execSQL("DELETE FROM `download`");
            _db.execSQL("DELETE FROM `downloaded`");
            // Without this the endTransaction in finally rolls back, and every table keeps its
            // rows.
            super.setTransactionSuccessful();
        } finally {
            // Runs even when a delete throws, so the transaction is always closed and, on old API
            // levels, enforcement is always restored.
            super.endTransaction();
            if (deferForeignKeys == 0) {
                _db.execSQL("PRAGMA foreign_keys = TRUE");
            }
            // A full checkpoint moves write-ahead log pages into the main file; the cursor is
            // closed at once because only the side effect is needed.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction, so when this call is nested in an outer
            // transaction the file is left uncompacted.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override // com.samsung.android.app.simplesharing.data.source.local.LinkShareDatabase
    BoxDao boxDao() {
        BoxDao dao;
        if (this.boxDao != null) {
            return this.boxDao;
        }
        synchronized (this) {
            if (this.boxDao == null) {
                this.boxDao = new BoxDao_Impl(this);
            }
            // The value is read back under the lock so that the returned DAO is the one stored,
            // even when another thread built it first.
            dao = this.boxDao;
        }
        return dao;
    }

    @Override // com.samsung.android.app.simplesharing.data.source.local.LinkShareDatabase
    UploadDao uploadDao() {
        UploadDao dao;
        if (this.uploadDao != null) {
            return this.uploadDao;
        }
        synchronized (this) {
            if (this.uploadDao == null) {
                this.uploadDao = new UploadDao_Impl(this);
            }
            dao = this.uploadDao;
        }
        return dao;
    }

    @Override // com.samsung.android.app.simplesharing.data.source.local.LinkShareDatabase
    ContentDao contentDao() {
        ContentDao dao;
        if (this.contentDao != null) {
            return this.contentDao;
        }
        synchronized (this) {
            if (this.contentDao == null) {
                this.contentDao = new ContentDao_Impl(this);
            }
            dao = this.contentDao;
        }
        return dao;
    }

    @Override // com.samsung.android.app.simplesharing.data.source.local.LinkShareDatabase
    AppUsageDao appUsageDao() {
        AppUsageDao dao;
        if (this.appUsageDao != null) {
            return this.appUsageDao;
        }
        synchronized (this) {
            if (this.appUsageDao == null) {
                this.appUsageDao = new AppUsageDao_Impl(this);
            }
            dao = this.appUsageDao;
        }
        return dao;
    }

    @Override // com.samsung.android.app.simplesharing.data.source.local.LinkShareDatabase
    DownloadDao downloadDao() {
        DownloadDao dao;
        if (this.downloadDao != null) {
            return this.downloadDao;
        }
        synchronized (this) {
            if (this.downloadDao == null) {
                this.downloadDao = new DownloadDao_Impl(this);
            }
            dao = this.downloadDao;
        }
        return dao;
    }

    @Override // com.samsung.android.app.simplesharing.data.source.local.LinkShareDatabase
    DownloadedDao downloadedDao() {
        DownloadedDao dao;
        if (this.downloadedDao != null) {
            return this.downloadedDao;
        }
        synchronized (this) {
            if (this.downloadedDao == null) {
                this.downloadedDao = new DownloadedDao_Impl(this);
            }
            dao = this.downloadedDao;
        }
        return dao;
    }
}
