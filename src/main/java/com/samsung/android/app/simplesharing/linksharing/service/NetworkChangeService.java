/*
 * Reacts to network changes by comparing the network type saved in the job extras with the current
 * type from NetworkUtils. When they differ and the current type is not -1, it starts a
 * NetworkSyncTask, whose callback finishes the job. It also queues a follow-up job that carries
 * the current type, so each run compares against the type seen by the run before it. No new job is
 * queued when one with the same id is already pending.
 */
package com.samsung.android.app.simplesharing.linksharing.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import com.samsung.android.app.simplesharing.linksharing.common.AppLog;
import com.samsung.android.app.simplesharing.linksharing.request.NetworkSyncTask;
import com.samsung.android.app.simplesharing.linksharing.settings.NetworkUtils;

import java.util.List;

public class NetworkChangeService extends JobService {

    /**
     * Both hold -1 until onStartJob reads them; -1 is also the default when the extra is absent.
     */
    private int mPreviousNetworkType = -1;
    private int mCurrentNetworkType = -1;
    private Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    @Override
    public boolean onStartJob(final JobParameters jobParams) {
        boolean isSuccess = false;
        mPreviousNetworkType = jobParams.getExtras().getInt("extra_network_type", -1);
        mCurrentNetworkType = NetworkUtils.getNetworkType();

        AppLog.debug("onStartJob: mPreNetworkType = " + mPreviousNetworkType +
                " mCurrNetworkType = " + mCurrentNetworkType, "NetworkChangeService");

        // Example: the extras hold -1 and the current type is 2, so a sync starts and job 701002
        // is queued with extra 2; a later run that still sees 2 returns false and does nothing.
        if ((mCurrentNetworkType != -1) && (mPreviousNetworkType != mCurrentNetworkType)) {
            NetworkSyncTask.Callback callback = new NetworkSyncTask.Callback() {
                @Override
                public void onFinished() {
                    jobFinished(jobParams, false);
                }
            };
            NetworkSyncTask networkSyncTask = new NetworkSyncTask(callback);
            networkSyncTask.execute();
            scheduleNetworkJob();
            // Returning true keeps the job open until the sync callback calls jobFinished.
            isSuccess = true;
        }

        return isSuccess;
    }

    @Override
    public boolean onStopJob(JobParameters jobParams) {
        // Returning false means the scheduler does not retry the stopped job.
        jobFinished(jobParams, false);
        return false;
    }

    protected void scheduleNetworkJob() {

        // The type is read again here, so it can differ from the value onStartJob checked.
        int currentNetworkType = NetworkUtils.getNetworkType();
        PersistableBundle extras = new PersistableBundle();
        extras.putInt("extra_network_type", currentNetworkType);

        JobScheduler jobScheduler =
                (JobScheduler) context
                        .getSystemService(JOB_SCHEDULER_SERVICE);

        // Only types -1 and 2 queue a job, each with its own id, a 5 second minimum delay and a
        // matching network constraint; any other type queues nothing.
        switch (currentNetworkType) {
            case -1:
                if (!hasPendingJob(701001, jobScheduler)) {

                    jobScheduler.schedule(new JobInfo.Builder(
                                    701001,
                                    new ComponentName(context, NetworkChangeService.class))
                                    .setExtras(extras)
                                    .setMinimumLatency(5000L)
                                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build()
                    );
                }
                break;
            case 2:
                if (!hasPendingJob(701002, jobScheduler)) {
                    jobScheduler.schedule(new JobInfo.Builder(
                                    701002,
                                    new ComponentName(context, NetworkChangeService.class))
                                    .setExtras(extras)
                                    .setMinimumLatency(5000L)
                                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED).build()
                    );
                }
                break;
            default:
                break;

        }
    }

    /**
     * Scans every pending job of this app for the id; a match keeps the already queued job instead
     * of letting schedule replace it.
     */
    private boolean hasPendingJob(int jobId, JobScheduler jobScheduler) {
        List<JobInfo> pendingJobInfoList = jobScheduler.getAllPendingJobs();

        for (JobInfo info : pendingJobInfoList) {

            if (info.getId() == jobId) {
                return true;
            }

        }

        return false;
    }
}
