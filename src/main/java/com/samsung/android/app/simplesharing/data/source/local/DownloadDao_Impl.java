/*
 * Holds only the database the download table's DAO was built with.
 */
package com.samsung.android.app.simplesharing.data.source.local;

import androidx.room.RoomDatabase;

public final class DownloadDao_Impl extends DownloadDao {
    private final RoomDatabase __db;

    public DownloadDao_Impl(RoomDatabase __db) {
        this.__db = __db;
    }
}
