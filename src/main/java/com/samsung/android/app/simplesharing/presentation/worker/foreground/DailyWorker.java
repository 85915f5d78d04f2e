/*
 * Runs the daily task and the Wi-Fi check from its two injected sources in one reactive chain that
 * ends in a single work Result.
 */
package com.samsung.android.app.simplesharing.presentation.worker.foreground;

import android.content.Context;

import androidx.work.RxWorker;
import androidx.work.WorkerParameters;

import com.samsung.android.app.simplesharing.domain.usecase.network.WifiCheckSource;
import com.samsung.android.app.simplesharing.domain.usecase.status.DailyTaskSource;
import com.samsung.android.app.simplesharing.util.Logger;

import io.reactivex.Completable;
import io.reactivex.Single;

public class DailyWorker extends RxWorker {
    private DailyTaskSource dailyTaskSource;
    private WifiCheckSource wifiCheckSource;

    DailyWorker(Context context, WorkerParameters workerParams,
                DailyTaskSource dailyTaskSource,
                WifiCheckSource wifiCheckSource) {

        super(context, workerParams);
        this.dailyTaskSource = dailyTaskSource;
        this.wifiCheckSource = wifiCheckSource;
    }


    @Override
    public Single<Result> createWork() {
        Logger.d("DailyWorker", "createWork run DailyWorker");

        // The daily task is passed ahead of the Wi-Fi check. Result::success is the value on the
        // main path, and Result.failure is the value returned on an error.
        return Completable.mergeArray(dailyTaskSource.runDailyTask(),
                wifiCheckSource.checkWifi())
                .andThen(Single.fromCallable(Result::success))
                .onErrorReturnItem(Result.failure());
    }
}
