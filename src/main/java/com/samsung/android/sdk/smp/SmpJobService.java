/*
 * Runs JobScheduler jobs on a dedicated HandlerThread, so onStartJob returns at once while the
 * work items are drained in the background. onCreate starts the thread and its handler. onStartJob
 * wraps the JobParameters in a Bundle message. The handler dequeues each JobWorkItem, rebuilds
 * TaskData from the intent extras, hands it to TaskDispatcher and completes the item. onDestroy
 * clears the finish flag and quits the looper, so a handler still running skips jobFinished.
 */
package com.samsung.android.sdk.smp;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.app.job.JobWorkItem;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.sdk.smp.common.Logger;
import com.samsung.android.sdk.smp.task.TaskData;
import com.samsung.android.sdk.smp.task.TaskDispatcher;

/**
 * Handles the work items of jobs scheduled with JobScheduler on a background thread.
 */
@TargetApi(Build.VERSION_CODES.O)
public class SmpJobService extends JobService {
    private static final String TAG = SmpJobService.class.getSimpleName();

    private volatile Looper looper;
    private volatile JobMessageHandler handler;

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.info(TAG, "onCreate");

        HandlerThread thread = new HandlerThread("SmpJobService");
        thread.start();

        looper = thread.getLooper();
        // The handler is bound to the new thread's looper, so handleMessage runs off the main
        // thread.
        handler = new JobMessageHandler(looper);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger.info(TAG, "onDestroy");

        if (handler != null) {
            // Clearing the flag keeps a handleMessage that is still draining work from calling
            // jobFinished on a destroyed service.
            handler.setShouldFinish(false);
            handler = null;
        }

        if (looper != null) {
            // quit drops queued messages that have not started yet, and the thread ends after the
            // current one.
            looper.quit();
            looper = null;
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // The handler is null only after onDestroy; returning true tells the system the job is
        // still running.
        if (handler == null)
        {
            Logger.error(TAG, "already destroyed");
            return true;
        }

        Message msg = handler.obtainMessage();
        // The message code carries the job id, but handleMessage reads the parameters only from
        // the bundle.
        msg.what = params.getJobId();
        Bundle bundle = new Bundle();
        bundle.putParcelable("JOBPARAMS", params);
        msg.setData(bundle);

        handler.sendMessage(msg);

        // Return true to indicate we have more processing.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Logger.info(TAG, "onStopJob - " + params.getJobId());
        // Returning false asks the system not to reschedule the stopped job; it does not interrupt
        // the handler thread.
        return false;
    }

    private class JobMessageHandler extends Handler {
        private boolean shouldFinish = true;

        private void setShouldFinish(boolean shouldFinish) {
            this.shouldFinish = shouldFinish;
        }

        private JobMessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle bundle = msg.getData();
                JobParameters params = bundle.getParcelable("JOBPARAMS");
                if (params == null) {
                    return;
                }

                JobWorkItem item;
                // dequeueWork returns null once no queued item is left, which ends the loop.
                while ((item = params.dequeueWork()) != null) {
                    if (item.getIntent() != null) {
                        // The per-item catch logs a failing item and lets the loop continue with
                        // the rest.
                        try {
                            TaskData data = TaskData.fromBundle(item.getIntent().getExtras());
                            TaskDispatcher.dispatch(getApplicationContext(), data);
                        } catch (Exception e) {
                            Logger.error(TAG, "Error while handling work item. " + e.toString());
                        }
                    }

                    // Every dequeued item is completed, including those with no intent or a failed
                    // dispatch.
                    params.completeWork(item);
                }

                if (shouldFinish) {
                    // Passing false means the job is not rescheduled.
                    jobFinished(params, false);
                }
            } catch (Exception e) {
                // A failure here skips jobFinished for this job.
                Logger.error(TAG, "Error while handling job. " + e.toString());
            }
        }
    }
}
