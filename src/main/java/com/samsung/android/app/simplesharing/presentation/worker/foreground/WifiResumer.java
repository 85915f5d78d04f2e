/*
 * When the active network has Wi-Fi transport, reads every box in DEFER status and enqueues one
 * transfer request per box. A received box gets DownloadProgressWorker and every other type gets
 * UploadProgressWorker. Each request carries the box id, all its content ids, its total size and
 * the first file name. The worker factory hands this object to DailyWorker, and nothing runs until
 * the Completable is subscribed.
 */
package com.samsung.android.app.simplesharing.presentation.worker.foreground;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.samsung.android.app.simplesharing.data.entity.BoxEntity;
import com.samsung.android.app.simplesharing.data.entity.ContentEntity;
import com.samsung.android.app.simplesharing.data.repository.BoxStore;
import com.samsung.android.app.simplesharing.domain.model.EntityTypes;
import com.samsung.android.app.simplesharing.domain.model.LinkStatus;
import com.samsung.android.app.simplesharing.util.Logger;

import io.reactivex.Completable;

import java.util.List;

import javax.inject.Inject;

/**
 * Once Wi-Fi is connected, starts again the transfers of the boxes that wait for it (status DEFER):
 * sent boxes upload, received boxes download.
 */
public class WifiResumer implements com.samsung.android.app.simplesharing.domain.usecase.network.WifiCheckSource {
    private final Context context;
    private final BoxStore boxStore;

    @Inject
    public WifiResumer(Context context, BoxStore boxStore) {
        this.context = context;
        this.boxStore = boxStore;
    }

    private boolean isWifiConnected() {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
        // Null capabilities count as no Wi-Fi.
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    @Override
    public Completable checkWifi() {
        return Completable.fromAction(() -> {
            if (!isWifiConnected()) {
                return;
            }
            for (BoxEntity box : boxStore.getBoxes(LinkStatus.DEFER)) {
                Logger.info("WifiResumer", "resume box " + box.id);
                // Only RECEIVED boxes download; any other box type is routed to upload.
                Class<? extends androidx.work.ListenableWorker> worker = box.type == EntityTypes.BoxType.RECEIVED.getValue()
                        ? DownloadProgressWorker.class : UploadProgressWorker.class;
                List<ContentEntity> contents = boxStore.getContents(box.id);
                // A box with no contents gets an empty id array and a null firstFileName.
                WorkManager.getInstance(context).enqueue(new OneTimeWorkRequest.Builder(worker)
                        .setInputData(new Data.Builder().putLong("boxId", box.id)
                                .putLongArray("contentIds", contents.stream().mapToLong(c -> c.id).toArray())
                                .putLong("totalContentSize", box.size)
                                .putString("firstFileName", contents.isEmpty() ? null : contents.get(0).fileName)
                                .build()).build());
            }
        });
    }
}
