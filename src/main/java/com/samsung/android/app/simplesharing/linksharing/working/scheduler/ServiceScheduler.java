package com.samsung.android.app.simplesharing.linksharing.working.scheduler;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.os.PersistableBundle;

import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.util.MediaContract;
import com.samsung.android.app.simplesharing.linksharing.working.model.ShareItem;
import com.samsung.android.app.simplesharing.linksharing.working.model.ShareRequest;
import com.samsung.android.app.simplesharing.linksharing.working.service.NetworkChangeService;
import com.samsung.android.app.simplesharing.linksharing.working.service.ShareJobService;

/**
 * Schedules the network job (NetworkChangeService, job 701001): once any network is there, the
 * share service resumes the transfers that wait for it. Also schedules a request again
 * (ShareJobService) and records transfers cut off when the service's task goes away.
 */
public class ServiceScheduler {

    public static void schedule(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler.getPendingJob(701001) != null) {
            return;
        }
        PersistableBundle extras = new PersistableBundle();
        extras.putInt("extra_network_type", -1);
        scheduler.schedule(new JobInfo.Builder(701001, new ComponentName(context, NetworkChangeService.class))
                .setExtras(extras)
                .setMinimumLatency(5000L)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build());
    }

    /** Runs the request again in a minute, as a job of ShareJobService. */
    public static void scheduleRetry(Context context, ShareItem item, ShareRequest request) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int jobId = 702000 + (int) (request.getMediaId() % 1000);
        scheduler.schedule(new JobInfo.Builder(jobId, new ComponentName(context, ShareJobService.class))
                .setTransientExtras(request.getExtras())
                .setMinimumLatency(60_000L)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build());
        Logger.info("retry of " + item.getRequest() + " for " + request.getMediaId() + " as job " + jobId, "ServiceScheduler");
    }

    /** The service's task went away: its uploads in progress are paused, to go on at the restart. */
    public static void notifyTaskRemoved(Context context, ShareItem item, ShareRequest request) {
        ContentValues values = new ContentValues();
        values.put("status", 401);
        int rows = context.getContentResolver().update(MediaContract.Shares.Uploads.CONTENT_URI, values,
                "status = 101", null);
        Logger.info("task removed: " + rows + " uploads paused", "ServiceScheduler");
    }
}
