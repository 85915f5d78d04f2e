/*
 * Holds the automatic-deletion setting for its screen: the constructor publishes the stored
 * StorageInfo, and each toggle reads it again, changes only the auto-delete flag, passes it to
 * SettingsStore.execute and publishes that changed object.
 */
package com.samsung.android.app.simplesharing.presentation.settings;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.samsung.android.app.simplesharing.data.repository.SettingsStore;
import com.samsung.android.app.simplesharing.domain.model.StorageInfo;

import javax.inject.Inject;

/**
 * The stored automatic-deletion setting of the delete-expired-items screen.
 */
public class DeleteExpiredItemsViewModel extends ViewModel {
    private final SettingsStore settings;
    private final MutableLiveData<StorageInfo> autoDeleteState = new MutableLiveData<>();

    @Inject
    public DeleteExpiredItemsViewModel(SettingsStore settings) {
        this.settings = settings;
        autoDeleteState.setValue(settings.getStorageInfo());
    }

    public LiveData<StorageInfo> getAutoDeleteState() {
        return autoDeleteState;
    }

    public void setAutoDeleteEnabled(boolean enabled) {
        // A fresh read keeps every other field as stored, so only the flag changes.
        StorageInfo info = settings.getStorageInfo();
        info.setAutoDeleteOn(enabled);
        settings.execute(info);
        autoDeleteState.setValue(info);
    }
}
