package com.samsung.android.app.simplesharing.domain.usecase.status;

import io.reactivex.Completable;

/**
 * The daily clean-up of the store.
 */
public interface DailyTaskSource {
    Completable runDailyTask();
}
