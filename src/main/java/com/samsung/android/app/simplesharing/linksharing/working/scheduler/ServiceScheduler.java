package com.samsung.android.app.simplesharing.linksharing.working.scheduler;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

/**
 * Schedules the network job (NetworkChangeService, job 701001): once any network is there, the
 * share service resumes the transfers that wait for it.
 */
public class ServiceScheduler {

    public static void schedule(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler.getPendingJob(701001) != null) {
            return;
        }
        PersistableBundle extras = new PersistableBundle();
        extras.putInt("extra_network_type", -1);
        scheduler.schedule(new JobInfo.Builder(701001, new ComponentName(context.getPackageName(),
                "com.samsung.android.app.simplesharing.linksharing.working.service.NetworkChangeService"))
                .setExtras(extras)
                .setMinimumLatency(5000L)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build());
    }
}
