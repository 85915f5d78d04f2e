package com.samsung.android.app.simplesharing.data.source.local;

/**
 * DAO of the {@code app_usage_stats} table; no caller reads it yet.
 */
public abstract class AppUsageDao {
}
