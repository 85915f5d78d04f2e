/*
 * Runs share work as a foreground service started with intents, keyed by each start id.
 * shareIdsByStartId maps start ids to share ids. The first tracked request raises the foreground
 * notification, and the service stops itself once result callbacks or media updates empty that
 * map. The static requestCounts counts queued items per start id so that arrangeServiceList
 * reports a result only after every item of a request is done. Removal of the task or destruction
 * of the service schedules follow-up jobs, with ShareJobService taking over when restart jobs are
 * supported.
 */
package com.samsung.android.app.simplesharing.linksharing.working.service;

import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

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

public class ShareForegroundService extends AbstractShareService
{
    /**
     * Start id → number of items still outstanding. It is static, so it is shared by instances and
     * is cleared in onDestroy.
     */
    private static HashMap<Integer, Integer> requestCounts = new HashMap<>();
    /**
     * Start id → share id. An empty map means no work is tracked, which both starts the foreground
     * state and stops the service.
     */
    private Map<Integer, Long> shareIdsByStartId = new HashMap<>();
    private NetworkStateReceiver networkReceiver = null;

    @Override
    public void onCreate()
    {
        super.onCreate();
        Logger.debug("onCreate", "ShareForegroundService");
        appContext = this;
        notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationHelper.init(appContext, notificationManager);
        queryHandler = new QueryDispatcher(this, appContext);

        networkReceiver = new NetworkStateReceiver();
        networkReceiver.updateNetworkType(appContext);
        // Both receivers registered here are unregistered in onDestroy.
        appContext.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        appContext.registerReceiver(mediaUpdateReceiver, new IntentFilter("com.samsung.android.app.simplesharing.action.WORK_COMPLETED"));
    }

    @Override
    public void onDestroy()
    {
        Logger.info("onDestroy", "ShareForegroundService");
        super.onDestroy();

        if (networkReceiver != null)
        {
            appContext.unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }

        scheduleNetworkChangeJob();
        if (mediaUpdateReceiver != null) appContext.unregisterReceiver(mediaUpdateReceiver);

        if (shareIdsByStartId != null) shareIdsByStartId.clear();
        // Clears the static counts so that stale counts do not carry into the next instance's
        // start ids.
        if (requestCounts != null) requestCounts.clear();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        Logger.info("onTaskRemoved: ShareService is Dead", "ShareForegroundService");
        // Tracking and notifications are cleared and the scheduler is notified before a restart
        // job may be queued.
        shareIdsByStartId.clear();
        notificationHelper.cancelAll();
        stopForeground(true);
        ServiceScheduler.notifyTaskRemoved(appContext, new ShareItem(), null);
        // The intent only carries extras; its bundle becomes the job's transient extras, which
        // ShareJobService.onStartJob turns back into an Intent.
        Intent service = new Intent(getApplicationContext(), ShareService.class);
        service.putExtra("extra_trigger", 8000);
        if (FeatureFlags.isRestartJobSupported())
        {
            JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // The override deadline of 1000 ms makes the job run within about a second whatever
            // its constraints.
            JobInfo jobInfo = new JobInfo.Builder(8000, new ComponentName(this, ShareJobService.class))
                    .setTransientExtras(service.getExtras())
                    .setOverrideDeadline(1000)
                    .build();
            jobScheduler.schedule(jobInfo);
        }
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Logger.debug("onStartCommand : " + startId, "ShareForegroundService");
        // START_STICKY restarts deliver a null intent, which resumes pending transfers instead of
        // tracking a new request.
        if (intent == null)
        {
            restartTransfers(startId);
        }
        else
        {
            // Only the first request of a busy period calls startForeground; later ones just add
            // their own notification.
            if (shareIdsByStartId.isEmpty())
            {
                startForeground(5001012, notificationHelper.buildForegroundNotification(this));
            }
            ShareItem workRequest = new ShareItem(intent);
            shareIdsByStartId.put(startId, workRequest.getShareId());
            notificationHelper.showNotification(notificationManager, workRequest.getShareId());
            handleStartCommand(intent, startId);
        }
        return START_STICKY;
    }

    @Override
    public void onDownloadCompleted(ShareItem workRequest)
    {
        super.onDownloadCompleted(workRequest);
        // Counts down the start id's outstanding items, and finishes it only when the last one
        // completes.
        arrangeServiceList(workRequest.getStartId(), workRequest.getToken());
    }

    @Override
    void handleStopRequest()
    {
        stopForeground(true);
    }

    @Override
    protected void onMediaUpdated(long shareId)
    {
        Logger.debug("onWorkCompleted : " + shareId, "ShareForegroundService");
        super.onMediaUpdated(shareId);
        notificationHelper.removeNotification(notificationManager, shareId);
        List<Integer> removeIds = new ArrayList<>();
        for (int start : shareIdsByStartId.keySet()) // Remove all works that belong to this share id.
        {
            // The stored Long is unboxed, so the share ids are compared by value.
            if (shareIdsByStartId.get(start) == shareId)
            {
                removeIds.add(start);
            }
        }
        for (int start : removeIds)
        {
            shareIdsByStartId.remove(start);
        }
        if (shareIdsByStartId.isEmpty())
        {
            stopForeground(true);
            stopSelf();
        }
    }

    @Override
    public void onResult(int id, int token)
    {
        onResultList(id, token, null);
    }

    @Override
    public void onResultList(int id, int token, List<Integer> list)
    {
        Logger.debug("STOP SERVICE WITH ID = " + id + ", TOKEN = " + token + "share ids : " + new Gson().toJson(shareIdsByStartId), "ShareForegroundService");
        // Stays -1 when the start id is unknown, so the 2004–4004 branch then removes nothing
        // else.
        long shareId = -1l;
        if (shareIdsByStartId.containsKey(id))
        {
            shareId = shareIdsByStartId.get(id);
            notificationHelper.removeNotification(notificationManager, shareId);
        }

        // Tokens 2004–2007 and 4004 drop every start id that shares this request's share id.
        // Tokens 3000 and 3001 drop every start id for each share id in the list. Any other token
        // removes only this id, below.
        switch (token)
        {
            case 2004:
            case 2005:
            case 2006:
            case 2007:
            case 4004:
                removeByShareId(shareId);
                break;

            case 3000:
            case 3001:
                if (list != null && !list.isEmpty())
                {
                    for (int shareIDtoStole : list)
                    {
                        removeByShareId(shareIDtoStole);
                    }
                }
                break;
        }

        // The reporting id is always removed, so the service stops once nothing is left.
        shareIdsByStartId.remove(id);
        if (shareIdsByStartId.isEmpty())
        {
            stopForeground(true);
            stopSelf();
        }
    }

    /**
     * Removes every start id mapped to the given share id, collecting them first so the key set is
     * not changed while it is iterated.
     */
    private void removeByShareId(long shareId)
    {
        List<Integer> removeIds = new ArrayList<>();
        for (int start : shareIdsByStartId.keySet()) // Remove all works that belong to this share id.
        {
            if (shareIdsByStartId.get(start) == shareId)
            {
                removeIds.add(start);
            }
        }
        for (int start : removeIds)
        {
            shareIdsByStartId.remove(start);
        }
    }

    @Override
    public void notifyReceiver(int networkType)
    {
        if (networkReceiver != null)
        {
            networkReceiver.setNetworkType(networkType);
        }
    }

    @Override
    public void onShareEvent(ShareItem workRequest)
    {
       super.onShareEvent(workRequest);
       arrangeServiceList(workRequest.getStartId(),workRequest.getToken());
    }

    @Override
    public void onRequestQueued(ShareItem workRequest)
    {
         handleDownloadResult(workRequest);
    }

    /**
     * Adds the request's item count to its start id, e.g. 3 items and then 2 more under start id 7
     * give 5 outstanding.
     */
    private void handleDownloadResult(ShareItem workRequest)
    {
        int notificationId = workRequest.getStartId();
        int size = workRequest.getItems().size();
        if (requestCounts.containsKey(notificationId))
        {
            int value = requestCounts.get(notificationId);
            requestCounts.remove(notificationId);
            requestCounts.put(notificationId, value + size);
        }
        else
        {
            requestCounts.put(notificationId, size);
        }
    }

    /**
     * Reports a result only on the last expected completion. With a count of 3, the first two
     * calls store 2 and then 1, and the third sees 1, removes the entry and calls onResult. A
     * start id with no count reports at once.
     */
    private void arrangeServiceList(int notificationId, int commandId)
    {
        Logger.debug("arrangeServiceList: " + "startId = " + notificationId + " token = " + commandId, "ShareForegroundService");
        if (requestCounts.containsKey(notificationId))
        {
            int value = requestCounts.get(notificationId);
            requestCounts.remove(notificationId);

            if (value == 1)
            {
                onResult(notificationId, commandId);
            }
            else
            {
                requestCounts.put(notificationId, value - 1);
            }
        }
        else
        {
            onResult(notificationId, commandId);
        }
    }
}
