/*
 * Checks whether the network type changed since this job was scheduled. On a change to a connected
 * type it runs NetworkStateTask and schedules the next check. The previous type travels in the job
 * extras under extra_network_type. scheduleNetworkJob writes the then-current type into the next
 * job's extras, so each run compares against the type seen when the prior run scheduled it. The
 * task's listener calls jobFinished once it reports the change handled.
 */
package com.samsung.android.app.simplesharing.linksharing.working.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.util.NetworkUtils;
import com.samsung.android.app.simplesharing.linksharing.working.receiver.NetworkStateTask;

import java.util.List;

public class NetworkChangeService extends JobService {

    private Context context;
    private int mPreNetworkType = -1;
    private int mCurrNetworkType = -1;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        boolean isNeedSchedule = false;

        // A job without the extra gives -1.
        mPreNetworkType = params.getExtras().getInt("extra_network_type", -1);
        mCurrNetworkType = NetworkUtils.getNetworkType(this.getApplicationContext());

        Logger.info("onStartJob: mPreNetworkType = " + mPreNetworkType + " mCurrNetworkType = " +
                mCurrNetworkType, "NetworkChangeService");

        // Example: stored -1 and current 2 runs the task; stored 2 and current 2, or any current
        // -1, returns false and schedules nothing.
        if (mCurrNetworkType != -1 && mPreNetworkType != mCurrNetworkType) {
            NetworkStateTask.NetworkChangeListener networkChangeListener =
                new NetworkStateTask.NetworkChangeListener() {
                    @Override
                    public void onNetworkChanged() {
                        jobFinished(params, false);
                    }
                };

            new NetworkStateTask(context, networkChangeListener).execute();
            isNeedSchedule = true;
            // The follow-up job is scheduled right away, not after the task finishes, and reads
            // the network type again at that moment.
            scheduleNetworkJob();
        }
        // True keeps the job alive until the listener calls jobFinished.
        return isNeedSchedule;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        jobFinished(params, false);
        // Returning false means a stopped job is not rescheduled.
        return false;
    }

    /**
     * Schedules at most one pending follow-up job for each handled type, each delayed at least
     * 5000 ms. Id 701002 is used for type 2 and needs an unmetered network. Id 701001 is used for
     * type -1 and accepts any network. Other types, including 1, schedule nothing.
     */
    protected void scheduleNetworkJob() {
        int currentNetworkType =  NetworkUtils.getNetworkType(this.getApplicationContext());
        int networkJobID;
        PersistableBundle bundle = new PersistableBundle();
        bundle.putInt("extra_network_type", currentNetworkType);

        int networkType;
        JobScheduler jobScheduler = (JobScheduler)context.getSystemService(
                context.JOB_SCHEDULER_SERVICE);

        switch (currentNetworkType) {

            case 2:
                networkJobID = 701002;
                networkType = android.app.job.JobInfo.NETWORK_TYPE_UNMETERED;
                // The pending check stops schedule from replacing an existing job with the same
                // id, which JobScheduler would otherwise do.
                if (!hasPendingJob(networkJobID, jobScheduler)) {
                    JobInfo networkJobInfo = new JobInfo.Builder(networkJobID,
                            new ComponentName(context, NetworkChangeService.class))
                            .setExtras(bundle)
                            .setMinimumLatency(5000L)
                            .setRequiredNetworkType(networkType).build();
                    jobScheduler.schedule(networkJobInfo);
                }
                break;

            case -1:
                networkJobID = 701001;
                networkType = android.app.job.JobInfo.NETWORK_TYPE_ANY;
                if (!hasPendingJob(networkJobID, jobScheduler)) {
                    JobInfo networkJobInfo = new JobInfo.Builder(networkJobID,
                            new ComponentName(context, NetworkChangeService.class))
                            .setExtras(bundle)
                            .setMinimumLatency(5000L)
                            .setRequiredNetworkType(networkType).build();
                    jobScheduler.schedule(networkJobInfo);
                }
                break;
        }
    }

    /**
     * Scans this app's pending jobs for a matching id; an empty list gives false.
     */
    private boolean hasPendingJob(int networkJobID, JobScheduler networkJobScheduler) {
        boolean hasPendingJob = false;
        List<JobInfo> jobInfos = networkJobScheduler.getAllPendingJobs();
        for (JobInfo info : jobInfos) {
            if (info.getId() == networkJobID) {
                hasPendingJob = true;
                break;
            }
        }
        return hasPendingJob;
    }
}
