/*
 * Room DAO implementation of AppUsageDao; it holds the database and declares no queries.
 */
package com.samsung.android.app.simplesharing.data.source.local;

import androidx.room.RoomDatabase;

public final class AppUsageDao_Impl extends AppUsageDao {
    private final RoomDatabase __db;

    public AppUsageDao_Impl(RoomDatabase __db) {
        this.__db = __db;
    }
}
