/*
 * Declares the content table's operations: insert a row and get its id, list one box's rows, and
 * set one row's downloaded flag.
 */
package com.samsung.android.app.simplesharing.data.source.local;

import com.samsung.android.app.simplesharing.data.entity.ContentEntity;

import java.util.List;

/**
 * DAO of the {@code content} table.
 */
public abstract class ContentDao {
    public abstract long insert(ContentEntity content);

    public abstract List<ContentEntity> getContents(long boxId);

    public abstract int setDownloaded(long id, boolean downloaded);
}
