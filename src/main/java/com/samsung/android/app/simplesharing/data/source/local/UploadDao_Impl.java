/*
 * Holds only the database the upload table's DAO was built with.
 */
package com.samsung.android.app.simplesharing.data.source.local;

import androidx.room.RoomDatabase;

public final class UploadDao_Impl extends UploadDao {
    private final RoomDatabase __db;

    public UploadDao_Impl(RoomDatabase __db) {
        this.__db = __db;
    }
}
