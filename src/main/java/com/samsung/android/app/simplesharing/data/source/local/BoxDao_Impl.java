/*
 * Runs the box table's SQL for BoxDao on a Room database. Each write binds its arguments to a
 * statement compiled once and reused, executes it in its own transaction and then releases the
 * statement. Reads share one helper that maps every box column into a BoxEntity. A call made
 * inside an outer transaction joins it, which lets BoxStore.addBox group a box insert with its
 * content inserts.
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

import com.samsung.android.app.simplesharing.data.entity.BoxEntity;

import java.util.ArrayList;
import java.util.List;

public final class BoxDao_Impl extends BoxDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<BoxEntity> __insertionAdapterOfBoxEntity;

    private final SharedSQLiteStatement __preparedStmtOfUpdateStatus;

    private final SharedSQLiteStatement __preparedStmtOfDeleteExpired;

    private final SharedSQLiteStatement __preparedStmtOfUpdateLink;

    public BoxDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // REPLACE overwrites a row with the same id. nullif(?, 0) turns an id of 0 into NULL, so
        // SQLite assigns a new rowid.
        this.__insertionAdapterOfBoxEntity = new EntityInsertionAdapter<BoxEntity>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `box` (`id`,`link_id`,`type`,`url`,`size`,`content_cnt`,`create_time`,`expire_time`,`status`,`preview_url`,`preview_updated`,`preview_size`,`device_name`,`sender`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BoxEntity value) {
                // Bind indexes follow the INSERT's column order, so a new field needs both lists
                // changed together.
                stmt.bindLong(1, value.id);
                bindString(stmt, 2, value.linkId);
                stmt.bindLong(3, value.type);
                bindString(stmt, 4, value.url);
                stmt.bindLong(5, value.size);
                stmt.bindLong(6, value.contentCount);
                stmt.bindLong(7, value.createTime);
                stmt.bindLong(8, value.expireTime);
                stmt.bindLong(9, value.status);
                bindString(stmt, 10, value.previewUrl);
                // Booleans are stored as 1 or 0; query maps any non-zero value back to true.
                stmt.bindLong(11, value.previewUpdated ? 1 : 0);
                stmt.bindLong(12, value.previewSize);
                bindString(stmt, 13, value.deviceName);
                bindString(stmt, 14, value.sender);
            }
        };
        // A SharedSQLiteStatement compiles its SQL once and hands it out again when it is not in
        // use, so every acquire needs a matching release.
        this.__preparedStmtOfUpdateStatus = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE box SET status = ? WHERE id = ?";
            }
        };
        this.__preparedStmtOfDeleteExpired = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM box WHERE expire_time < ? AND type >= ?";
            }
        };
        this.__preparedStmtOfUpdateLink = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE box SET link_id = ?, url = ?, expire_time = ? WHERE id = ?";
            }
        };
    }

    /**
     * Binds SQL NULL for a null string, since bindString does not accept null.
     */
    static void bindString(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    @Override
    public long insert(BoxEntity box) {
        // Room's guard against running this blocking call inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The row id of the inserted row: the given id when it is non-zero, else the one
            // SQLite assigned.
            long _result = __insertionAdapterOfBoxEntity.insertAndReturnId(box);
            // Marks success before endTransaction; if the insert throws, endTransaction in finally
            // rolls the change back.
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int updateStatus(long id, int status) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatus.acquire();
        // Parameters follow the SQL's order: status first, id second.
        _stmt.bindLong(1, status);
        _stmt.bindLong(2, id);
        __db.beginTransaction();
        try {
            // The number of rows changed, 0 when no box has that id.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            // The statement is released after the transaction closes, so the next call can reuse
            // it.
            __preparedStmtOfUpdateStatus.release(_stmt);
        }
    }

    @Override
    public int updateLink(long id, String linkId, String url, long expireTime) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLink.acquire();
        // link_id and url may be null and are stored as SQL NULL.
        bindString(_stmt, 1, linkId);
        bindString(_stmt, 2, url);
        _stmt.bindLong(3, expireTime);
        _stmt.bindLong(4, id);
        __db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateLink.release(_stmt);
        }
    }

    @Override
    public int deleteExpired(long now, int minType) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteExpired.acquire();
        _stmt.bindLong(1, now);
        _stmt.bindLong(2, minType);
        __db.beginTransaction();
        try {
            // The number of boxes deleted.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteExpired.release(_stmt);
        }
    }

    @Override
    public BoxEntity getBox(long id) {
        // Pooled query object; query releases it in its finally block, so it must not be used
        // afterwards.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM box WHERE id = ?", 1);
        _statement.bindLong(1, id);
        List<BoxEntity> _result = query(_statement);
        // null when no row matches; BoxStore.getBox turns that into an exception.
        return _result.isEmpty() ? null : _result.get(0);
    }

    @Override
    public List<BoxEntity> getBoxes() {
        // Newest first by create_time, with no bound arguments.
        return query(RoomSQLiteQuery.acquire("SELECT * FROM box ORDER BY create_time DESC", 0));
    }

    @Override
    public List<BoxEntity> getBoxesByStatus(int status) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM box WHERE status = ?", 1);
        _statement.bindLong(1, status);
        return query(_statement);
    }

    private List<BoxEntity> query(RoomSQLiteQuery _statement) {
        __db.assertNotSuspendingTransaction();
        // false means the cursor is not copied into memory first; null means no cancellation
        // signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indexes are looked up once by name. A missing column throws, so the schema
            // and this mapping must agree.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfLinkId = CursorUtil.getColumnIndexOrThrow(_cursor, "link_id");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
            final int _cursorIndexOfContentCnt = CursorUtil.getColumnIndexOrThrow(_cursor, "content_cnt");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
            final int _cursorIndexOfExpireTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expire_time");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfPreviewUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "preview_url");
            final int _cursorIndexOfPreviewUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "preview_updated");
            final int _cursorIndexOfPreviewSize = CursorUtil.getColumnIndexOrThrow(_cursor, "preview_size");
            final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "device_name");
            final int _cursorIndexOfSender = CursorUtil.getColumnIndexOrThrow(_cursor, "sender");
            // Sized to the row count so the list does not need to grow.
            final List<BoxEntity> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final BoxEntity _item = new BoxEntity();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                // Nullable text columns read back as null. Numeric columns read a NULL as 0
                // through getLong or getInt.
                _item.linkId = _cursor.isNull(_cursorIndexOfLinkId) ? null : _cursor.getString(_cursorIndexOfLinkId);
                _item.type = _cursor.getInt(_cursorIndexOfType);
                _item.url = _cursor.isNull(_cursorIndexOfUrl) ? null : _cursor.getString(_cursorIndexOfUrl);
                _item.size = _cursor.getLong(_cursorIndexOfSize);
                _item.contentCount = _cursor.getInt(_cursorIndexOfContentCnt);
                _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
                _item.expireTime = _cursor.getLong(_cursorIndexOfExpireTime);
                _item.status = _cursor.getInt(_cursorIndexOfStatus);
                _item.previewUrl = _cursor.isNull(_cursorIndexOfPreviewUrl) ? null : _cursor.getString(_cursorIndexOfPreviewUrl);
                _item.previewUpdated = _cursor.getInt(_cursorIndexOfPreviewUpdated) != 0;
                _item.previewSize = _cursor.getLong(_cursorIndexOfPreviewSize);
                _item.deviceName = _cursor.isNull(_cursorIndexOfDeviceName) ? null : _cursor.getString(_cursorIndexOfDeviceName);
                _item.sender = _cursor.isNull(_cursorIndexOfSender) ? null : _cursor.getString(_cursorIndexOfSender);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closes the cursor and returns the query object to the pool even when mapping throws.
            _cursor.close();
            _statement.release();
        }
    }
}
