/*
 * Builds the SQLite open helper for schema version 1, which creates the policy, service_feature
 * and service_feature_policy tables, and creates one DAO per database on first use. When the
 * database opens, onOpen hands it to the base class and starts change tracking for the three
 * tables.
 */
package com.samsung.android.mobileservice.policy.data.source.local;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;

/**
 * Room implementation of {@link PolicyDatabase}; its tables follow the columns of {@link PolicyDao_Impl}.
 */
public final class PolicyDatabase_Impl extends PolicyDatabase {
    /**
     * volatile lets the double-checked lock in policyDao() publish a fully built DAO to other
     * threads.
     */
    private volatile PolicyDao policyDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // 1 is the schema version. The two "policy-1" strings are the identity hash that is
        // checked against room_master_table.
        RoomOpenHelper callback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("CREATE TABLE IF NOT EXISTS `policy` (`app_id` TEXT NOT NULL, `app_name` TEXT NOT NULL, `app_version` TEXT NOT NULL, `app_version_type` INTEGER NOT NULL, `app_version_code` TEXT NOT NULL, `poll_period` INTEGER NOT NULL, `app_available` TEXT NOT NULL, `reason` TEXT NOT NULL, `current_app_version` TEXT NOT NULL, `current_app_version_type` INTEGER NOT NULL, `last_modified` INTEGER NOT NULL, `last_synced_time` INTEGER NOT NULL, `revision` INTEGER NOT NULL, PRIMARY KEY(`app_id`))");
                // One row per app and service name; a second row with the same pair violates the
                // composite key.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `service_feature` (`app_id` TEXT NOT NULL, `service_name` TEXT NOT NULL, `service_code` INTEGER NOT NULL, `service_available` TEXT NOT NULL, PRIMARY KEY(`app_id`, `service_name`))");
                // This table has a generated _id key, so the same app, service and policy name may
                // appear more than once.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `service_feature_policy` (`app_id` TEXT NOT NULL, `service_name` TEXT NOT NULL, `policy_name` TEXT NOT NULL, `policy_value` TEXT NOT NULL, `_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 stores the identity hash that later opens compare with "policy-1" to
                // detect a schema mismatch.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'policy-1')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `policy`");
                _db.execSQL("DROP TABLE IF EXISTS `service_feature`");
                _db.execSQL("DROP TABLE IF EXISTS `service_feature_policy`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Stores the opened database in the base class before the invalidation tracker is
                // set up on it.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "policy-1", "policy-1");
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name).callback(callback).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Tracks the three tables with no shadow or view tables, so observers hear of writes to
        // any of them.
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), "policy", "service_feature", "service_feature_policy");
    }

    @Override
    public void clearAllTables() {
        SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
        // Rows are deleted but the tables and room_master_table stay, so the schema is not
        // rebuilt.
        _db.execSQL("DELETE FROM `policy`");
        _db.execSQL("DELETE FROM `service_feature`");
        _db.execSQL("DELETE FROM `service_feature_policy`");
    }

    @Override
    public PolicyDao policyDao() {
        // The unlocked check skips synchronization once the DAO exists; the locked check stops two
        // threads from both building it.
        if (policyDao == null) {
            synchronized (this) {
                if (policyDao == null) {
                    policyDao = new PolicyDao_Impl(this);
                }
            }
        }
        return policyDao;
    }
}
