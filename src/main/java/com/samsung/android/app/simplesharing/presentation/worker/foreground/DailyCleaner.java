/*
 * Supplies the daily task by returning the expired-box deletion use case's Completable unchanged.
 * No deletion starts until the caller subscribes, and its errors reach that caller directly.
 */
package com.samsung.android.app.simplesharing.presentation.worker.foreground;

import com.samsung.android.app.simplesharing.domain.usecase.box.DeleteExpiredBoxUseCase;
import com.samsung.android.app.simplesharing.domain.usecase.status.DailyTaskSource;

import io.reactivex.Completable;

import javax.inject.Inject;

/**
 * The daily task: deletes the expired boxes.
 */
public class DailyCleaner implements DailyTaskSource {
    private final DeleteExpiredBoxUseCase deleteExpiredBoxUseCase;

    @Inject
    public DailyCleaner(DeleteExpiredBoxUseCase deleteExpiredBoxUseCase) {
        this.deleteExpiredBoxUseCase = deleteExpiredBoxUseCase;
    }

    @Override
    public Completable runDailyTask() {
        return deleteExpiredBoxUseCase.execute();
    }
}
