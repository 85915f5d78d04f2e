package com.samsung.android.app.simplesharing.data.source.local;

/**
 * DAO of the {@code upload} table; no caller reads it yet.
 */
public abstract class UploadDao {
}
