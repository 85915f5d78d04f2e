package com.samsung.android.app.simplesharing.presentation;

import android.app.Application;
import android.content.Context;

import androidx.work.Configuration;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.samsung.android.app.simplesharing.AppComponent;
import com.samsung.android.app.simplesharing.DaggerAppComponent;
import com.samsung.android.app.simplesharing.common.Feature;
import com.samsung.android.app.simplesharing.common.SLog;
import com.samsung.android.app.simplesharing.common.platforminterface.configuration.SystemPropertiesCompat;
import com.samsung.android.app.simplesharing.presentation.worker.foreground.DailyWorker;

import java.util.concurrent.TimeUnit;

public class LinkSharingApplication {
    private static AppComponent sComponent;
    private static Application sApplication;

    /**
     * The injection component of the application, built on first use. The application returns it
     * from applicationInjector(), so that AndroidInjection finds the injectors of the newest
     * generation's activities, receivers, services, providers and fragments.
     */
    public static synchronized AppComponent component(Application application) {
        if (sComponent == null || sApplication != application) {
            sComponent = DaggerAppComponent.builder().application(application).build();
            sApplication = application;
        }
        return sComponent;
    }

    static public void init(Context context, Application application) {
        // SLog is initialised before Feature, so any logging done while features load already uses
        // the ship-build setting.
        SLog.init(context, SystemPropertiesCompat.getInstance().isShipBuild());
        Feature.init(context);
        // WorkManager is initialised here (no startup provider), with the factory of the workers.
        try {
            WorkManager.initialize(context, new Configuration.Builder()
                    .setWorkerFactory(component(application).workerFactory()).build());
        } catch (IllegalStateException e) {
            SLog.w("LinkSharingApplication", "WorkManager: " + e.getMessage());
        }
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("daily_worker", ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(DailyWorker.class, 1, TimeUnit.DAYS).build());
    }
}
