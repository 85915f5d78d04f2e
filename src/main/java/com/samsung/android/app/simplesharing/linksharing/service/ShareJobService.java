/*
 * Runs the shared share handling under JobScheduler, used for the job that ShareForegroundService
 * schedules when its task is removed. onStartJob rebuilds an intent from the job's transient
 * extras. It records the job parameters and media id under the job id, which stands in for the
 * start id passed to handleStartCommand. Completion callbacks call jobFinished without
 * rescheduling, either for the reporting job alone or for every job sharing its media id.
 */
package com.samsung.android.app.simplesharing.linksharing.service;

import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.samsung.android.app.simplesharing.linksharing.common.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareJobService extends AbstractShareService {
    /**
     * Kept so each job can be finished with jobFinished once its work is reported done.
     */
    private Map<Integer, JobParameters> jobParameters = new HashMap<>();
    private Map<Integer, Long> mediaIds = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();

        context = this;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        shareNotifier.setNotificationManager(notificationManager);
        database = new ShareDatabase(this, context.getContentResolver());
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        int jobId = params.getJobId();
        AppLog.info("onStartJob : " + jobId, "ShareJobService");
        Bundle pBundle = params.getTransientExtras();
        Intent intent = new Intent();
        intent.putExtras(pBundle);
        ShareResultData shareResult = new ShareResultData(intent);
        jobParameters.put(jobId, params);
        mediaIds.put(jobId, shareResult.getMediaId());
        // Returning false tells JobScheduler the job is already done; true keeps it running until
        // jobFinished is called.
        return !handleStartCommand(intent, jobId);
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        AppLog.info("onStopJob " + params.getJobId(), "ShareJobService");
        // Finishes without requesting a reschedule, and returns false so the job is not retried.
        jobFinished(params, false);
        return false;
    }

    @Override
    public void onDownloadResult(ShareResultData shareResult) {
    }

    @Override
    public void onDownloadCompleted(ShareResultData shareResult) {
        super.onDownloadCompleted(shareResult);
        // The job is closed only when no intents are left waiting in the inherited queue.
        if (waitingIntents.isEmpty()) {
            onTriggerStateChanged(shareResult.getStartId(), shareResult.getToken());
        }
    }

    @Override
    public void onTriggerStateChanged(int startId, int requestToken) {
        onBatchStateChanged(startId, requestToken, null);
    }

    @Override
    public void onBatchStateChanged(int startId, int requestToken, List<Integer> idList) {
        AppLog.info("STOP SERVICE WITH ID = " + startId + ", TOKEN = " + requestToken + " share ids : " + new Gson().toJson(mediaIds), "ShareJobService");
        long workId;
        switch (requestToken) {
            case 2004:
            case 2005:
            case 2006:
            case 2007:
            case 4004:
                // Every job whose media id matches this job's is finished and dropped.
                workId = mediaIds.get(startId);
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
        // Skipped when removeByMediaId has already finished and removed this job.
        if (jobParameters.containsKey(startId)) {
            AppLog.info("job finished: " + startId, "ShareJobService");
            jobFinished(jobParameters.remove(startId), false);
        }
    }

    /**
     * Finishes the job for each start id with this media id, then drops it; keys are collected
     * first to avoid mutating the map while iterating.
     */
    private void removeByMediaId(long id) {
        List<Integer> keys = new ArrayList<>();
        for (int key: mediaIds.keySet()) {
            if (mediaIds.get(key) == id) {
                keys.add(key);
            }
        }

        for (int key : keys) {
            if (jobParameters.containsKey(key)) {
                AppLog.info("job finished: " + key, "ShareJobService");
                jobFinished(jobParameters.remove(key), false);
            }
            mediaIds.remove(key);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaIds != null) {
            mediaIds.clear();
        }

        if (jobParameters != null) {
            jobParameters.clear();
        }
    }

    @Override
    public void onNetworkTypeChanged(int networkType) {
    }
}
