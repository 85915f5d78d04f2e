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

import d.a.u;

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
    public u<Result> q() {
        Logger.d("DailyWorker", "createWork run DailyWorker");

        // The daily task is passed ahead of the Wi-Fi check. Result::c is the value on the main
        // path, and Result.a is the value handed to F.
        return d.a.b_2.u(dailyTaskSource.runDailyTask(),
                wifiCheckSource.checkWifi())
                .f(u.w(Result::c))
                .F(Result.a());
    }
}
