/*
 * Runs the same share work as jobs, each scheduled job standing in for one start request.
 * onStartJob rebuilds an Intent and ShareItem from the job's transient extras and uses the job id
 * as the start id. It keeps the JobParameters and share id per job until a result token calls
 * jobFinished. Unlike the foreground service it keeps no per-item counts and shows no foreground
 * notification.
 */
package com.samsung.android.app.simplesharing.linksharing.working.service;

import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.google.gson.Gson;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.working.model.ShareItem;
import com.samsung.android.app.simplesharing.linksharing.working.receiver.NetworkStateReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareJobService extends AbstractShareService
{
    /**
     * Job id → parameters; these are kept because jobFinished needs them when the result arrives
     * later.
     */
    private Map<Integer, JobParameters> jobParams = new HashMap<>();
    private Map<Integer, Long> shareIdsByJobId = new HashMap<>();
    private NetworkStateReceiver networkReceiver = null;

    @Override
    public void onCreate()
    {
        super.onCreate();
        appContext = this;
        Logger.debug("onCreate", "ShareJobService");
        networkReceiver = new NetworkStateReceiver();
        networkReceiver.updateNetworkType(appContext);
        appContext.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationHelper.init(appContext, notificationManager);
        queryHandler = new QueryDispatcher(this, appContext);
    }

    @Override
    public boolean onStartJob(JobParameters params)
    {
        int jobid = params.getJobId();
        Logger.debug("onStartJob : " + jobid, "ShareJobService");
        Bundle jobObject = params.getTransientExtras();
        Intent intent = new Intent();
        intent.putExtras(jobObject);
        ShareItem workRequest = new ShareItem(intent);
        jobParams.put(jobid, params);
        shareIdsByJobId.put(jobid, workRequest.getShareId());
        // A true result from handleStartCommand reports the job done at once, while false keeps it
        // running until onResultList calls jobFinished.
        return !handleStartCommand(intent, jobid);
    }

    @Override
    public boolean onStopJob(JobParameters params)
    {
       Logger.debug("onStopJob " + params.getJobId(), "ShareJobService");
        // Returning false asks the scheduler not to reschedule the stopped job.
        jobFinished(params, false);
        return false;
    }

    @Override
    public void onDownloadCompleted(ShareItem workRequest)
    {
        super.onDownloadCompleted(workRequest);
        // Finishes the job only when the inherited waiting list has drained, instead of counting
        // items per job.
        if (waitingServiceList.isEmpty())
        {
            onResult(workRequest.getStartId(), workRequest.getToken());
        }
    }

    @Override
    public void onRequestQueued(ShareItem workRequest)
    {

    }

    @Override
    public void onResult(int id, int token)
    {
       onResultList(id, token, null);
    }

    @Override
    public void onResultList(int id, int token, List<Integer> list)
    {
        Logger.debug("STOP SERVICE WITH ID = " + id + ", TOKEN = " + token + " share ids : " + new Gson().toJson(shareIdsByJobId), "ShareJobService");

        // Tokens 2004–2007 and 4004 finish every job with this job's share id, skipped if the id
        // is unknown. Tokens 3000 and 3001 finish the jobs of each listed share id. The reporting
        // job is finished afterwards in every case.
        switch (token)
        {
            case 2004:
            case 2005:
            case 2006:
            case 2007:
            case 4004:
                Long shareId = shareIdsByJobId.get(id);
                if (shareId != null)removeByShareId(shareId);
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

        shareIdsByJobId.remove(id);
        if (jobParams.containsKey(id))
        {
            Logger.debug("job finished: " + id, "ShareJobService");
            jobFinished(jobParams.remove(id), false);
        }
    }

    /**
     * Collects the matching job ids first, then finishes and forgets each, so the key set is not
     * changed while it is iterated.
     */
    private void removeByShareId(long shareId)
    {
        int jobId;
        List<Integer> removeIds = new ArrayList<>();
        for (int jobIds : shareIdsByJobId.keySet())
        {
            // The stored Long is unboxed, so the comparison is by value.
            if (shareIdsByJobId.get(jobIds) == shareId)
            {
                removeIds.add(jobIds);
            }
        }

        for (int jobIds : removeIds)
        {
            jobId = jobIds;
            if (jobParams.containsKey(jobId))
            {
                Logger.debug("job finished: " + jobId, "ShareJobService");
                jobFinished(jobParams.remove(jobId), false);
            }
           shareIdsByJobId.remove(jobId);
        }
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (networkReceiver != null)
        {
            appContext.unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }

        scheduleNetworkChangeJob();
        if (shareIdsByJobId != null) shareIdsByJobId.clear();
        if (jobParams != null) jobParams.clear();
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
    void handleStopRequest()
    {}
}
