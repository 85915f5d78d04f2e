/*
 * Builds this app's workers for WorkManager by comparing the requested class name with five worker
 * classes. Each worker gets the dependencies injected into this factory. The box store and the
 * transfer client each fill several constructor slots, since one object serves several interfaces.
 * A new notification policy bound to the given context is made on every call.
 */
package com.samsung.android.app.simplesharing.presentation.worker.foreground;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;

import com.samsung.android.app.simplesharing.data.repository.BoxStore;
import com.samsung.android.app.simplesharing.data.repository.SettingsStore;
import com.samsung.android.app.simplesharing.data.source.remote.TransferClient;
import com.samsung.android.app.simplesharing.domain.usecase.policy.GetPolicyUseCase;

import javax.inject.Inject;

/**
 * Creates the newest generation's workers with their stores (WorkManager's worker factory).
 */
public class LinkShareWorkerFactory extends WorkerFactory {
    private final BoxStore boxStore;
    private final SettingsStore settings;
    private final TransferClient transferClient;
    private final GetPolicyUseCase getPolicyUseCase;
    private final WifiResumer wifiResumer;
    private final DailyCleaner dailyCleaner;

    @Inject
    public LinkShareWorkerFactory(BoxStore boxStore, SettingsStore settings, TransferClient transferClient,
                                  GetPolicyUseCase getPolicyUseCase, WifiResumer wifiResumer, DailyCleaner dailyCleaner) {
        this.boxStore = boxStore;
        this.settings = settings;
        this.transferClient = transferClient;
        this.getPolicyUseCase = getPolicyUseCase;
        this.wifiResumer = wifiResumer;
        this.dailyCleaner = dailyCleaner;
    }

    @Override
    public ListenableWorker createWorker(Context context, String workerClassName, WorkerParameters params) {
        NotificationPolicyImpl notificationPolicy = new NotificationPolicyImpl(context);
        // getName() gives the fully qualified name, which is the form WorkManager passes as
        // workerClassName.
        if (DailyWorker.class.getName().equals(workerClassName)) {
            return new DailyWorker(context, params, dailyCleaner, wifiResumer);
        } else if (DeferWorker.class.getName().equals(workerClassName)) {
            return new DeferWorker(context, params, boxStore, boxStore, boxStore);
        } else if (SendToPcWorker.class.getName().equals(workerClassName)) {
            return new SendToPcWorker(context, params, transferClient);
        } else if (UploadProgressWorker.class.getName().equals(workerClassName)) {
            // The argument order must follow UploadProgressWorker's constructor; the repeated
            // boxStore and transferClient entries fill distinct parameters.
            return new UploadProgressWorker(context, params, boxStore, getPolicyUseCase, boxStore, boxStore, boxStore,
                    transferClient, boxStore, boxStore, transferClient, transferClient, notificationPolicy, boxStore);
        } else if (DownloadProgressWorker.class.getName().equals(workerClassName)) {
            return new DownloadProgressWorker(context, params, settings, boxStore, transferClient, transferClient,
                    boxStore, notificationPolicy, boxStore);
        }
        // Any other worker is made by WorkManager's default factory.
        return null;
    }
}
