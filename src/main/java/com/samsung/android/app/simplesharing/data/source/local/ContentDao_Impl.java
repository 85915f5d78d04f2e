/*
 * Maps rows of the content table to ContentEntity objects and back through Room, all on one
 * RoomDatabase. insert binds each entity field to a prepared INSERT OR REPLACE, setDownloaded
 * fills one shared UPDATE statement, and getContents reads a box's rows by column name. insert and
 * setDownloaded each run in their own transaction. All three methods call
 * assertNotSuspendingTransaction first, so none may be called while a suspending transaction is
 * open.
 */
package com.samsung.android.app.simplesharing.data.source.local;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.samsung.android.app.simplesharing.data.entity.ContentEntity;

import java.util.ArrayList;
import java.util.List;

public final class ContentDao_Impl extends ContentDao {
    /**
     * Database every statement and query runs on; it also owns the transactions begun here.
     */
    private final RoomDatabase __db;

    /**
     * Builds the INSERT once and binds an entity's fields into it for each insert.
     */
    private final EntityInsertionAdapter<ContentEntity> __insertionAdapterOfContentEntity;

    /**
     * One UPDATE statement reused across calls; each call acquires it, binds, runs and releases
     * it.
     */
    private final SharedSQLiteStatement __preparedStmtOfSetDownloaded;

    public ContentDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfContentEntity = new EntityInsertionAdapter<ContentEntity>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so an entity not yet saved is inserted
                // without a fixed id; any other id replaces the row holding that id.
                return "INSERT OR REPLACE INTO `content` (`id`,`box_id`,`file_name`,`mime_type`,`local_uri`,`remote_uri`,`thumbnail_uri`,`file_size`,`cloud_id`,`cloud_hash`,`is_downloaded`,`shot_mode`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ContentEntity value) {
                // Positions 1 to 12 follow the column list in the query, so a column added or
                // moved there must move here too.
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.boxId);
                BoxDao_Impl.bindString(stmt, 3, value.fileName);
                BoxDao_Impl.bindString(stmt, 4, value.mimeType);
                BoxDao_Impl.bindString(stmt, 5, value.localUri);
                BoxDao_Impl.bindString(stmt, 6, value.remoteUri);
                BoxDao_Impl.bindString(stmt, 7, value.thumbnailUri);
                stmt.bindLong(8, value.fileSize);
                BoxDao_Impl.bindString(stmt, 9, value.cloudId);
                BoxDao_Impl.bindString(stmt, 10, value.cloudHash);
                // The flag is stored as 1 or 0, and getContents reads any non-zero value back as
                // true.
                stmt.bindLong(11, value.isDownloaded ? 1 : 0);
                stmt.bindLong(12, value.shotMode);
            }
        };
        this.__preparedStmtOfSetDownloaded = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE content SET is_downloaded = ? WHERE id = ?";
            }
        };
    }

    @Override
    public long insert(ContentEntity content) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The returned value is the row id SQLite gives the inserted row, which the caller
            // gets as the entity's id.
            long _result = __insertionAdapterOfContentEntity.insertAndReturnId(content);
            // Marks the transaction to commit; without it endTransaction rolls the insert back.
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            // Ends the transaction even when the insert throws, leaving no transaction open on the
            // database.
            __db.endTransaction();
        }
    }

    @Override
    public int setDownloaded(long id, boolean downloaded) {
        __db.assertNotSuspendingTransaction();
        // Acquired before binding so this call has the statement to itself until release.
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetDownloaded.acquire();
        // Parameter 1 is is_downloaded and parameter 2 is id, in the order they appear in the
        // UPDATE.
        _stmt.bindLong(1, downloaded ? 1 : 0);
        _stmt.bindLong(2, id);
        __db.beginTransaction();
        try {
            // Number of rows changed: 1 when a row has this id, 0 when none does.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            // Returns the statement for reuse; release follows endTransaction so the statement is
            // freed even after a failure.
            __preparedStmtOfSetDownloaded.release(_stmt);
        }
    }

    @Override
    public List<ContentEntity> getContents(long boxId) {
        // Takes a pooled query with room for one argument, the box id.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM content WHERE box_id = ? ORDER BY id", 1);
        _statement.bindLong(1, boxId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Columns are looked up by name once before the loop, so the column order SELECT *
            // returns does not matter; a missing column throws.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfBoxId = CursorUtil.getColumnIndexOrThrow(_cursor, "box_id");
            final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
            final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
            final int _cursorIndexOfLocalUri = CursorUtil.getColumnIndexOrThrow(_cursor, "local_uri");
            final int _cursorIndexOfRemoteUri = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_uri");
            final int _cursorIndexOfThumbnailUri = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_uri");
            final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
            final int _cursorIndexOfCloudId = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_id");
            final int _cursorIndexOfCloudHash = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_hash");
            final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "is_downloaded");
            final int _cursorIndexOfShotMode = CursorUtil.getColumnIndexOrThrow(_cursor, "shot_mode");
            // Sized to the row count; a box with no rows gives an empty list, not null.
            final List<ContentEntity> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ContentEntity _item = new ContentEntity();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _item.boxId = _cursor.getLong(_cursorIndexOfBoxId);
                // Nullable text columns come back as null rather than as an empty string.
                _item.fileName = _cursor.isNull(_cursorIndexOfFileName) ? null : _cursor.getString(_cursorIndexOfFileName);
                _item.mimeType = _cursor.isNull(_cursorIndexOfMimeType) ? null : _cursor.getString(_cursorIndexOfMimeType);
                _item.localUri = _cursor.isNull(_cursorIndexOfLocalUri) ? null : _cursor.getString(_cursorIndexOfLocalUri);
                _item.remoteUri = _cursor.isNull(_cursorIndexOfRemoteUri) ? null : _cursor.getString(_cursorIndexOfRemoteUri);
                _item.thumbnailUri = _cursor.isNull(_cursorIndexOfThumbnailUri) ? null : _cursor.getString(_cursorIndexOfThumbnailUri);
                _item.fileSize = _cursor.getLong(_cursorIndexOfFileSize);
                _item.cloudId = _cursor.isNull(_cursorIndexOfCloudId) ? null : _cursor.getString(_cursorIndexOfCloudId);
                _item.cloudHash = _cursor.isNull(_cursorIndexOfCloudHash) ? null : _cursor.getString(_cursorIndexOfCloudHash);
                // Any non-zero stored value means downloaded, matching the 1 that insert and
                // setDownloaded write.
                _item.isDownloaded = _cursor.getInt(_cursorIndexOfIsDownloaded) != 0;
                _item.shotMode = _cursor.getInt(_cursorIndexOfShotMode);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closes the cursor and returns the query to its pool even when reading a row throws.
            _cursor.close();
            _statement.release();
        }
    }
}
