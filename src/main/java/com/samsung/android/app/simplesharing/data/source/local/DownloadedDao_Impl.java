/*
 * Holds only the database the downloaded table's DAO was built with.
 */
package com.samsung.android.app.simplesharing.data.source.local;

import androidx.room.RoomDatabase;

public final class DownloadedDao_Impl extends DownloadedDao {
    private final RoomDatabase __db;

    public DownloadedDao_Impl(RoomDatabase __db) {
        this.__db = __db;
    }
}
