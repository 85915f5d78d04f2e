/*
 * Runs the sharing work as a started service and decides when to stop it. Each start command
 * records its start ID against the request's media ID in startIdMap. Queued requests add their
 * file counts to pendingCounts under that start ID. Share events, and download completions that
 * arrive while waitingServiceList is empty, count down to onResult. onResultList then drops the
 * finished start IDs, and for some result codes also every start ID tied to the same media ID,
 * stopping the service once none remain. A network receiver is registered for the service's
 * lifetime, and removing the task schedules a delayed restart outside client mode.
 */
package com.samsung.android.app.simplesharing.linksharing.working.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.util.FeatureFlags;
import com.samsung.android.app.simplesharing.linksharing.working.scheduler.ServiceScheduler;
import com.samsung.android.app.simplesharing.linksharing.working.model.ShareItem;
import com.samsung.android.app.simplesharing.linksharing.working.receiver.NetworkStateReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareService extends AbstractShareService {
    private static final String TAG = "ShareService";

    /**
     * Maps each start ID to the media ID of the intent that started it; an entry leaves when its
     * result arrives, and the service stops once the map is empty.
     */
    private Map<Integer, Long> startIdMap = new HashMap<>();
    private NetworkStateReceiver networkReceiver = null;
    /**
     * Maps each start ID to the number of files still expected. It is static, so it outlives a
     * service instance, which is why onDestroy clears it explicitly.
     */
    private static HashMap<Integer, Integer> pendingCounts = new HashMap<>();
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug("onCreate", TAG);
        appContext = this;
        notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationHelper.init(appContext, notificationManager);
        queryHandler = new QueryDispatcher(this, appContext);
        networkReceiver = new NetworkStateReceiver();
        networkReceiver.updateNetworkType(appContext);
        // Registered here and unregistered in onDestroy, which also nulls the field so
        // notifyReceiver stops forwarding.
        appContext.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDestroy() {
        Logger.info("onDestroy", TAG);
        super.onDestroy();
        if (networkReceiver != null) {
            appContext.unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
        scheduleNetworkChangeJob();
        if (startIdMap != null) {
            startIdMap.clear();
        }
        if (pendingCounts != null) {
            pendingCounts.clear();
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Logger.info("onTaskRemoved: ShareService is Dead", TAG);
        // Cleared before the scheduler is told, so no start ID from the removed task can later
        // match a result.
        startIdMap.clear();
        ServiceScheduler.notifyTaskRemoved(appContext, new ShareItem(), null);
        Intent restartService = new Intent(getApplicationContext(), ShareService.class);
        restartService.putExtra("extra_trigger", 8000);
        // In client mode there is no restart; otherwise a one-shot PendingIntent (request code 1)
        // restarts the service with extra_trigger 8000 one second later on the elapsed-realtime
        // clock, which does not wake the device.
        if(!FeatureFlags.isClientMode()) {
            PendingIntent restartServicePI = PendingIntent.getService(getApplicationContext(), 1, restartService, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePI);
        }
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug("onStartCommand : " + startId, TAG);
        // A null intent takes the restartTransfers path and adds nothing to startIdMap.
        if (intent == null) {
            restartTransfers(startId);
        } else {
            ShareItem queryRequest = new ShareItem(intent);
            startIdMap.put(startId, queryRequest.getMediaId());
            handleStartCommand(intent, startId);
        }
        // The system does not recreate the service by itself after its process is killed; the
        // alarm in onTaskRemoved covers only the task-removed case.
        return START_NOT_STICKY;
    }

    @Override
    void handleStopRequest() {

    }

    @Override
    public void onDownloadCompleted(ShareItem result) {
        super.onDownloadCompleted(result);
        // A completion counts toward its start ID only while waitingServiceList is empty;
        // otherwise pendingCounts is left unchanged.
        if (waitingServiceList.isEmpty()) {
            arrangeServiceList(result.getStartId(), result.getToken());
        }
    }

    @Override
    public void onResult(int serviceId, int shareId) {
        // With no transaction list, codes 3000 and 3001 remove only the serviceId entry itself.
        onResultList(serviceId, shareId, null);
    }

    @Override
    public void onResultList(int serviceId, int shareId, List<Integer> transactionList) {
        // serviceId is a start ID here, because arrangeServiceList passes its startId into
        // onResult.
        if (startIdMap != null && !startIdMap.isEmpty()) {
            Logger.debug("STOP SERVICE WITH ID = " + serviceId + ", TOKEN = " + shareId
                    + "share ids : " + new Gson().toJson(startIdMap), TAG);
            switch (shareId) {
                case 3000:
                case 3001:
                    // Removes every start ID whose media ID appears in the list.
                    if (transactionList != null && !transactionList.isEmpty()) {
                        for (int transactionId: transactionList) {
                            removeByMediaId(transactionId);
                        }
                    }
                    break;
                case 2004:
                case 2005:
                case 2006:
                case 2007:
                case 4004:
                    // Removes all start IDs sharing this start ID's media ID; e.g. with {4:9, 5:9,
                    // 6:2}, a 2005 result for 4 leaves {6:2}.
                    Long mediaId = startIdMap.get(serviceId);
                    if (mediaId != null) {
                        removeByMediaId(mediaId);
                    }
                    break;
                default:
                    break;
            }
            // Runs for every code, including those the switch ignores, so the reporting start ID
            // is always released.
            startIdMap.remove(serviceId);
            if (startIdMap.isEmpty()) {
                stopSelf();
            }
        } else {
            Logger.debug("mStartIdMap is empty", TAG);
            stopSelf();
        }
    }

    private void removeByMediaId(long mediaId) {
        // In client mode a WORK_COMPLETED broadcast carrying the media ID goes out first.
        if (FeatureFlags.isClientMode()) {
            sendWorkCompleted(mediaId);
        }
        // Keys are collected first and removed in a second loop, because removing while iterating
        // keySet would throw ConcurrentModificationException.
        List<Integer> removeIdList = new ArrayList<>();
        for (int key: startIdMap.keySet()) {
            // The Long is unboxed before ==, so equal values match even when they are distinct
            // Long objects.
            if (startIdMap.get(key) == mediaId) {
                removeIdList.add(key);
            }
        }
        for (int key : removeIdList) {
            startIdMap.remove(key);
        }
    }

    private void sendWorkCompleted(long mediaId) {
        Intent intent = new Intent();
        intent.setAction("com.samsung.android.app.simplesharing.action.WORK_COMPLETED");
        intent.putExtra("extra_media_id", mediaId);
        appContext.sendBroadcast(intent);
    }

    @Override
    public void notifyReceiver(int serviceId) {
        if (networkReceiver != null) {
            // Passes serviceId through as the network type; nothing is forwarded once onDestroy
            // has nulled the receiver.
            networkReceiver.setNetworkType(serviceId);
        }
    }

    @Override
    public void onShareEvent(ShareItem queryRequest) {
        super.onShareEvent(queryRequest);
        arrangeServiceList(queryRequest.getStartId(), queryRequest.getToken());
    }

    @Override
    public void onRequestQueued(ShareItem shareItem) {
        handleDownloadResult(shareItem);
    }

    /**
     * Adds the request's file count to the start ID's pending count, creating the entry the first
     * time; e.g. 2 files then 3 files for start ID 5 leave {5: 5}.
     */
    private void handleDownloadResult(final ShareItem shareItem) {
        int needToDownloadCount;
        int needToDownloadStartId;
        boolean isContain;

        final int startId = shareItem.getStartId();
        final int incomingCount = shareItem.getFileList().size();
        int pendingDownloadCount;

        isContain = pendingCounts.containsKey(startId);

        if (isContain) {
            pendingDownloadCount = pendingCounts.get(startId);
            needToDownloadCount = pendingDownloadCount;
            needToDownloadStartId = startId;
            pendingCounts.remove(startId);
            pendingCounts.put(needToDownloadStartId, needToDownloadCount + incomingCount);
        } else {
            pendingCounts.put(startId, incomingCount);
        }
    }

    /**
     * Counts one finished item for startId. A count above 1 is decremented, a count of 1 is
     * removed and triggers onResult, and an absent start ID triggers onResult at once. E.g. from
     * {7: 2}, the first call leaves {7: 1} and the second removes 7 and calls onResult(7,
     * shareId).
     */
    private void arrangeServiceList(int startId, int shareId) {
        Logger.debug("arrangeServiceList: startId = " + startId + " token = " + shareId, TAG);
        int needToDownloadCount;
        boolean isContain;
        isContain = pendingCounts.containsKey(startId);

        if (isContain) {
            needToDownloadCount = pendingCounts.get(startId);
            pendingCounts.remove(startId);
            if (needToDownloadCount == 1) {
                onResult(startId, shareId);
            } else {
                pendingCounts.put(startId, needToDownloadCount - 1);
            }
        } else {
            onResult(startId, shareId);
        }
    }
}
