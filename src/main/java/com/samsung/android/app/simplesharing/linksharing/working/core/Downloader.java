package com.samsung.android.app.simplesharing.linksharing.working.core;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.app.simplesharing.linksharing.working.service.ShareService;

/**
 * Job ids for one-off share jobs: one above the highest pending one, from 1000 up. startDownload
 * hands the share service the end of link sharing on this device (service off, emergency mode).
 */
public class Downloader {

    private static final int FIRST_JOB_ID = 1000;
    /** Fixed ids (such as the network jobs, 701001 and up) are not counted. */
    private static final int LAST_JOB_ID = 700000;

    public static int nextJobId(JobScheduler scheduler) {
        int next = FIRST_JOB_ID;
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            int id = job.getId();
            if (id >= next && id < LAST_JOB_ID) {
                next = id + 1;
            }
        }
        return next;
    }

    /**
     * The share service ends the transfers in progress and clears their notifications (trigger
     * 7002, which it handles while link sharing is off).
     */
    public static void startDownload(Context context) {
        context.startService(new Intent(context, ShareService.class)
                .putExtra("extra_trigger", 7002));
    }
}
