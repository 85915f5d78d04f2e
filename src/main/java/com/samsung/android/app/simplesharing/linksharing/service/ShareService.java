/*
 * Runs share work as a background service that is not in the foreground. It records each start
 * id's media id in mediaIds and counts expected results in a static pendingCounts map, filled by
 * onDownloadResult and counted down by arrangeServiceList. onBatchStateChanged drops finished
 * entries and calls stopSelf once none remain. When the feature flag is on, each finished media id
 * is broadcast as WORK_COMPLETED, which ShareForegroundService listens for. When the flag is off,
 * removing the task schedules a restart of this service through a one-second alarm.
 */
package com.samsung.android.app.simplesharing.linksharing.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.samsung.android.app.simplesharing.linksharing.common.AppLog;
import com.samsung.android.app.simplesharing.linksharing.notification.ShareCodeNotifier;
import com.samsung.android.app.simplesharing.linksharing.receiver.NetworkStateReceiver;
import com.samsung.android.app.simplesharing.linksharing.settings.FeatureFlags;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareService extends AbstractShareService {
    /**
     * A static map separate from ShareForegroundService's own, holding expected result counts per
     * start id.
     */
    private static HashMap<Integer, Integer> pendingCounts = new HashMap<>();
    private Map<Integer, Long> mediaIds = new HashMap<>();
    private NetworkStateReceiver connectivityReceiver = null;

    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.info("onCreate", "ShareService");

        context = this;
        notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        shareNotifier.setNotificationManager(notificationManager);

        database = new ShareDatabase(this, context.getContentResolver());

        connectivityReceiver = new NetworkStateReceiver();
        connectivityReceiver.refreshNetworkType(context);
        context.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

    }

    @Override
    public void onDestroy() {
        AppLog.warn("onDestroy", "ShareService");
        super.onDestroy();
        if (connectivityReceiver != null) {
            context.unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
        scheduleNetworkChangeJob();
        if (mediaIds != null) {
            mediaIds.clear();
        }
        if (pendingCounts != null) {
            pendingCounts.clear();
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        AppLog.warn("onTaskRemoved: ShareService is Dead", "ShareService");
        mediaIds.clear();
        ShareCodeNotifier.notifyTaskRemoved(context, new ShareResultData(), null);

        Intent intentService = new Intent(getApplicationContext(), ShareService.class);
        intentService.putExtra("extra_trigger", 8000);
        PendingIntent service;
        // The PendingIntent can be used only once, so the alarm delivers the restart intent a
        // single time.
        int servicePendingFlags = PendingIntent.FLAG_ONE_SHOT;

        // Restart this service shortly after the task is removed
        if (!FeatureFlags.isEnabled()) {
            service = PendingIntent.getService(getApplicationContext(), 1,
                    intentService, servicePendingFlags);
            AlarmManager alarmService = (AlarmManager) getApplicationContext()
                    .getSystemService(Context.ALARM_SERVICE);
            // ELAPSED_REALTIME does not wake the device; the alarm starts this service about one
            // second later with extra_trigger 8000.
            alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, service);
        }

        super.onTaskRemoved(rootIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.info("onStartCommand : " + startId, "ShareService");
        if (intent == null) {
            restartPendingTransfers(startId);
        } else {
            ShareResultData result = new ShareResultData(intent);
            mediaIds.put(startId, result.getMediaId());
            handleStartCommand(intent, startId);
        }
        // Not recreated automatically after being killed; the alarm in onTaskRemoved is the
        // restart path here.
        return START_NOT_STICKY;
    }

    @Override
    public void onDownloadCompleted(ShareResultData result) {
        super.onDownloadCompleted(result);
        // Counts down only when no intents are waiting, unlike ShareForegroundService, which
        // counts on every completion.
        if (waitingIntents.isEmpty()) {
            arrangeServiceList(result.getStartId(), result.getToken());
        }
    }

    @Override
    public void onTriggerStateChanged(int startId, int requestToken) {
        onBatchStateChanged(startId, requestToken, null);
    }

    @Override
    public void onBatchStateChanged(int startId, int requestToken, List<Integer> idList) {
        // With nothing tracked, the service stops at once regardless of the token.
        if (mediaIds == null || mediaIds.isEmpty()) {
            AppLog.info("mStartIdMap is empty", "ShareService");
            stopSelf();
        } else {
            AppLog.info("STOP SERVICE WITH ID = " + startId + ", TOKEN = " + requestToken + "share ids : " + new Gson().toJson(mediaIds), "ShareService");

            long workId;
            // Tokens 2004–2007 and 4004 drop all start ids sharing this one's media id. Tokens
            // 3000 and 3001 drop those whose media id is in idList. Other tokens drop only
            // startId.
            switch (requestToken) {
                case 2004:
                case 2005:
                case 2006:
                case 2007:
                case 4004:
                    workId = mediaIds.get(startId);
                    removeByMediaId(workId);
                    break;
                case 3000:
                case 3001:
                    if (idList != null && !idList.isEmpty()) {
                        for (int id: idList) {
                            removeByMediaId(id);
                        }
                    }
                    break;
            }
            mediaIds.remove(startId);
            if (mediaIds.isEmpty()) {
                stopSelf();
            }
        }
    }

    private void removeByMediaId(long id) {
        // Broadcast before the entries are removed, once per media id passed in.
        if (FeatureFlags.isEnabled()) {
            sendWorkCompleted(id);
        }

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

    private void sendWorkCompleted(long id) {
        Intent intent = new Intent();
        intent.setAction("com.samsung.android.app.simplesharing.action.WORK_COMPLETED");
        intent.putExtra("extra_media_id", id);
        // Sent as an implicit broadcast identified only by its action and the extra_media_id
        // extra.
        context.sendBroadcast(intent);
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
     * Adds the result's media-id count to the start id's pending total. Results with 2 and then 1
     * ids leave a total of 3.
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
        // A count of 3 goes to 2, then to 1. The next call removes the entry and closes the start
        // id, as does a call for a start id with no entry.
        AppLog.info("arrangeServiceList: startId = " + startId + " token = " + token, "ShareService");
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
