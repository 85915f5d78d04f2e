/*
 * Runs share work as a foreground service. The first start intent promotes the service to
 * foreground, and each start id's media id is recorded in mediaIds with its own notification. The
 * base class reports completions through onDownloadCompleted and onShareMediaUpdated. These pass
 * through arrangeServiceList, which counts down pendingCounts (filled by onDownloadResult), so a
 * start id is closed only after its last expected result. onBatchStateChanged and onMediaUpdated
 * drop finished entries and stop the service once mediaIds is empty. When the task is removed and
 * the feature flag is on, remaining work is handed to ShareJobService.
 */
package com.samsung.android.app.simplesharing.linksharing.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.google.gson.Gson;
import com.samsung.android.app.simplesharing.linksharing.common.AppLog;
import com.samsung.android.app.simplesharing.linksharing.notification.ShareCodeNotifier;
import com.samsung.android.app.simplesharing.linksharing.receiver.NetworkStateReceiver;
import com.samsung.android.app.simplesharing.linksharing.settings.FeatureFlags;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareForegroundService extends AbstractShareService {
    /**
     * Static: start id mapped to the number of share results still expected. It is cleared in
     * onDestroy.
     */
    private static HashMap<Integer, Integer> pendingCounts = new HashMap<>();
    /**
     * Start id mapped to media id. An empty map means no tracked work, which is the condition for
     * leaving the foreground and stopping.
     */
    private Map<Integer, Long> mediaIds = new HashMap<>();
    private NetworkStateReceiver connectivityReceiver = null;

    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.info("onCreate", "ShareForegroundService");

        // Sets inherited fields before any start command arrives.
        context = this;
        notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        shareNotifier.setNotificationManager(notificationManager);

        database = new ShareDatabase(this, context.getContentResolver());

        connectivityReceiver = new NetworkStateReceiver();
        // Reads the current network type before registering, so a value exists before the first
        // connectivity broadcast.
        connectivityReceiver.refreshNetworkType(context);
        context.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Receives the action that ShareService.sendWorkCompleted broadcasts for each finished
        // media id.
        context.registerReceiver(broadcastReceiver, new IntentFilter("com.samsung.android.app.simplesharing.action.WORK_COMPLETED"));
    }

    @Override
    public void onDestroy() {
        AppLog.warn("onDestroy", "ShareForegroundService");
        super.onDestroy();
        if (connectivityReceiver != null) {
            context.unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
        // Called after the connectivity receiver is unregistered, so this instance no longer
        // tracks network changes.
        scheduleNetworkChangeJob();
        if (broadcastReceiver != null) {
            context.unregisterReceiver(broadcastReceiver);
        }
        if (mediaIds != null) {
            mediaIds.clear();
        }
        if (pendingCounts != null) {
            pendingCounts.clear();
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        AppLog.warn("onTaskRemoved: ShareService is Dead", "ShareForegroundService");
        mediaIds.clear();
        shareNotifier.clear();
        stopForeground(true);

        ShareCodeNotifier.notifyTaskRemoved(context, new ShareResultData(), null);

        Intent intentService = new Intent(getApplicationContext(), ShareService.class);
        intentService.putExtra("extra_trigger", 8000);

        // Hand the remaining work over to the job service
        if (FeatureFlags.isEnabled()) {
            ComponentName serviceComponent = new ComponentName(this, ShareJobService.class);
            JobInfo.Builder builder = new JobInfo.Builder(8000, serviceComponent);
            // Transient extras are not persisted by JobScheduler, so they exist only while the job
            // is pending in this boot.
            builder.setTransientExtras(intentService.getExtras());
            // A one-second override deadline makes the job run within about a second, whatever its
            // other constraints.
            builder.setOverrideDeadline(1 * 1000);
            JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.schedule(builder.build());
        }
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.info("onStartCommand : " + startId, "ShareForegroundService");
        // With START_STICKY, the system may restart the service with a null intent after killing
        // it; pending transfers are then resumed instead of starting new work.
        if (intent == null) {
            restartPendingTransfers(startId);
        } else {
            // Only the first tracked work promotes the service; later starts reuse the same
            // foreground notification.
            if (mediaIds.isEmpty()) {
                Notification notification = shareNotifier.buildForegroundNotification(this);
                startForeground(5001012, notification);
            }
            ShareResultData result = new ShareResultData(intent);
            // Recorded before handleStartCommand, so callbacks it triggers can find this start
            // id's media id.
            mediaIds.put(startId, result.getMediaId());
            shareNotifier.show(notificationManager, result.getMediaId());
            handleStartCommand(intent, startId);
        }
        return START_STICKY;
    }

    @Override
    public void onDownloadCompleted(ShareResultData result) {
        super.onDownloadCompleted(result);
        // Counts down this start id's pending results instead of closing it right away.
        arrangeServiceList(result.getStartId(), result.getToken());
    }

    @Override
    protected void onMediaUpdated(long id) {
        AppLog.info("onWorkCompleted : " + id, "ShareForegroundService");
        super.onMediaUpdated(id);

        shareNotifier.dismiss(notificationManager, id);

        List<Integer> keys = new ArrayList<>();
        for (int key: mediaIds.keySet()) {
            // The stored Long is unboxed because id is a primitive long, so this is a numeric
            // comparison.
            if (mediaIds.get(key) == id) {
                keys.add(key);
            }
        }

        for (int key: keys) {
            mediaIds.remove(key);
        }

        if (mediaIds.isEmpty()) {
            stopForeground(true);
            stopSelf();
        }
    }

    @Override
    public void onTriggerStateChanged(int startId, int requestToken) {
        onBatchStateChanged(startId, requestToken, null);
    }

    @Override
    public void onBatchStateChanged(int startId, int requestToken, List<Integer> idList) {
        AppLog.info("STOP SERVICE WITH ID = " + startId + ", TOKEN = " + requestToken + "share ids : " + new Gson().toJson(mediaIds), "ShareForegroundService");
        // Stays −1 for an unknown start id; removeByMediaId(−1) then drops only entries whose
        // media id is −1.
        long workId = -1;
        if (mediaIds.containsKey(startId)) {
            workId = mediaIds.get(startId);
            shareNotifier.dismiss(notificationManager, workId);
        }

        // Tokens 2004–2007 and 4004 drop every start id sharing this one's media id. Tokens 3000
        // and 3001 drop every start id whose media id is in idList. Any other token drops only
        // startId, below.
        switch (requestToken) {
            case 2004:
            case 2005:
            case 2006:
            case 2007:
            case 4004:
                removeByMediaId(workId);
                break;
            case 3000:
            case 3001:
                if (idList != null && !idList.isEmpty()) {
                    for (int id : idList) {
                        removeByMediaId(id);
                    }
                }
                break;
        }
        mediaIds.remove(startId);
        if (mediaIds.isEmpty()) {
            stopForeground(true);
            stopSelf();
        }
    }

    /**
     * Collects matching keys first and removes them afterwards, because removing during keySet
     * iteration would throw ConcurrentModificationException.
     */
    private void removeByMediaId(long id) {
        List<Integer> keys = new ArrayList<>();
        for (int key: mediaIds.keySet()) {
            if (mediaIds.get(key) == id) {
                keys.add(key);
            }
        }
        for (int key: keys) {
            mediaIds.remove(key);
        }
    }

    @Override
    public void onNetworkTypeChanged(int networkType) {
        if (connectivityReceiver != null) {
            connectivityReceiver.setNetworkType(networkType);
        }
    }

    @Override
    public void onShareMediaUpdated(ShareResultData result) {
        super.onShareMediaUpdated(result);
        arrangeServiceList(result.getStartId(), result.getToken());
    }

    @Override
    public void onDownloadResult(ShareResultData shareResult) {
        handleDownloadResult(shareResult);
    }

    /**
     * Adds this result's media-id count to the start id's pending total. Results with 3 and then 2
     * ids leave a total of 5.
     */
    private void handleDownloadResult(ShareResultData shareResult) {
        int startId = shareResult.getStartId();
        int count = shareResult.getMediaIds().size();
        if (pendingCounts.containsKey(startId)) {
            int sharesPending = pendingCounts.get(startId);
            pendingCounts.remove(startId);
            pendingCounts.put(startId, sharesPending + count);
        } else {
            pendingCounts.put(startId, count);
        }
    }

    // Stops the start id only after all of its pending shares have reported back
    private void arrangeServiceList(int startId, int token) {
        // A count of 2 is stored back as 1. The next call finds 1, removes the entry and closes
        // the start id. A start id with no entry is closed at once.
        AppLog.info("arrangeServiceList: startId = " + startId + " token = " + token, "ShareForegroundService");
        if (pendingCounts.containsKey(startId)) {
            int count = pendingCounts.get(startId);
            pendingCounts.remove(startId);
            if (count == 1) {
                onTriggerStateChanged(startId, token);
            } else {
                pendingCounts.put(startId, count - 1);
            }
        } else {
            onTriggerStateChanged(startId, token);
        }
    }
}
