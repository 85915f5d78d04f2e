package com.samsung.android.app.simplesharing.data.source.local;

/**
 * DAO of the {@code downloaded} table; no caller reads it yet.
 */
public abstract class DownloadedDao {
}
