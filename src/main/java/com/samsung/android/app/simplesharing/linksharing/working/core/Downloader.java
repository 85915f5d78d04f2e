package com.samsung.android.app.simplesharing.linksharing.working.core;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;

/** Job ids for one-off share jobs: one above the highest pending one, from 1000 up. */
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
}
