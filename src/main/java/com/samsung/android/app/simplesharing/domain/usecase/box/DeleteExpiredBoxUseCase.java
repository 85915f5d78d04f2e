package com.samsung.android.app.simplesharing.domain.usecase.box;

import com.samsung.android.app.simplesharing.data.repository.BoxStore;
import com.samsung.android.app.simplesharing.data.repository.SettingsStore;
import com.samsung.android.app.simplesharing.util.Logger;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

/**
 * Deletes the expired boxes from the store when the user turned automatic deletion on: the
 * received ones, or the sent ones too, as the user chose.
 */
public class DeleteExpiredBoxUseCase {
    private final BoxStore boxStore;
    private final SettingsStore settings;

    @Inject
    public DeleteExpiredBoxUseCase(BoxStore boxStore, SettingsStore settings) {
        this.boxStore = boxStore;
        this.settings = settings;
    }

    public Completable execute() {
        return Completable.fromAction(() -> {
            if (settings.getStorageInfo().isAutoDeleteOn()) {
                Logger.info("DeleteExpiredBoxUseCase", "deleted expired boxes: " + boxStore.deleteExpired(settings.isDeleteSentToo()));
            }
        }).subscribeOn(Schedulers.io());
    }
}
