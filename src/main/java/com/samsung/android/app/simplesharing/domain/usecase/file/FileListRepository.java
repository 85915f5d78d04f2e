package com.samsung.android.app.simplesharing.domain.usecase.file;

/**
 * The records of the files being uploaded.
 */
public interface FileListRepository {
}
