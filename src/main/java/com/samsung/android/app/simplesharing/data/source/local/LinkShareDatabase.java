package com.samsung.android.app.simplesharing.data.source.local;

import androidx.room.RoomDatabase;

/**
 * The app's store: boxes, their contents, uploads, downloads and app usage (schema in
 * {@link LinkShareDatabase_Impl}).
 */
public abstract class LinkShareDatabase extends RoomDatabase {
    public static final String NAME = "linkshare.db";

    abstract BoxDao boxDao();

    abstract UploadDao uploadDao();

    abstract ContentDao contentDao();

    abstract AppUsageDao appUsageDao();

    abstract DownloadDao downloadDao();

    abstract DownloadedDao downloadedDao();

    public BoxDao getBoxDao() {
        return boxDao();
    }

    public ContentDao getContentDao() {
        return contentDao();
    }
}
