/*
 * Declares one method, which saves a StorageInfo holding the user's storage settings.
 */
package com.samsung.android.app.simplesharing.domain.usecase.settings;

import com.samsung.android.app.simplesharing.domain.model.StorageInfo;

/**
 * Saves the storage settings.
 */
public interface NotificationRepository {
    void execute(StorageInfo storageInfo);
}
