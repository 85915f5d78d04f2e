/*
 * Runs the expired-box cleanup when an alarm broadcast with the daily-worker action arrives. A
 * null intent, a null action or any other action does nothing.
 */
package com.samsung.android.app.simplesharing.presentation.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dagger.android.AndroidInjection;

import javax.inject.Inject;

import com.samsung.android.app.simplesharing.domain.usecase.box.DeleteExpiredBoxUseCase;
import com.samsung.android.app.simplesharing.util.Logger;

import java.util.Optional;

/**
 * 알람 수신 - 만료된 박스를 삭제 처리
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static final String ALARM_TAG = "AlarmReceiver";

    @Inject
    DeleteExpiredBoxUseCase deleteExpiredBoxUseCase;

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Injection happens only inside the matching branch, so unrelated broadcasts never trigger
        // it, and deleteExpiredBoxUseCase stays unset until then.
        Optional.ofNullable(intent)
                .map(Intent::getAction)
                .filter("com.samsung.android.app.simplesharing.action.schedule_daily_worker"::equals)
                .ifPresent(x -> {
                    AndroidInjection.inject(this, context);

                    Logger.info(ALARM_TAG, "run mRequestDeleteExpiredBoxUseCase");
                    // No callbacks are passed to subscribe, so neither completion nor failure of
                    // the deletion is logged here.
                    deleteExpiredBoxUseCase.execute().subscribe();
                });
    }
}
