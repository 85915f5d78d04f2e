/*
 * Declares two readers of the storage settings, each returning a StorageInfo.
 */
package com.samsung.android.app.simplesharing.domain.usecase.settings;

import com.samsung.android.app.simplesharing.domain.model.StorageInfo;

/**
 * Reads the storage settings.
 */
public interface FileListRepository {
    StorageInfo execute();

    StorageInfo getStorageInfo();
}
