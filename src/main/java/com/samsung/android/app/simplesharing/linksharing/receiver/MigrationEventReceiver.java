/*
 * Schedules the app-usage statistics migration when the migration-completed broadcast arrives,
 * unless PrefManager reports that migration already done. The job runs
 * AppUsageStatsMigrationService with an override deadline of 0, so it becomes runnable at once,
 * and scheduling again with job id 8002 replaces any pending job with that id.
 */
package com.samsung.android.app.simplesharing.linksharing.receiver;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.app.simplesharing.linksharing.common.AppLog;
import com.samsung.android.app.simplesharing.linksharing.common.util.PrefManager;
import com.samsung.android.app.simplesharing.linksharing.working.service.AppUsageStatsMigrationService;

public class MigrationEventReceiver extends BroadcastReceiver {
    private static String TAG = "MigragtionEventReceiver";
    private static String ACTION_MIGRATION_COMPLETED = "com.samsung.android.mobileservice.Intent.MIGRATION_COMPLETED";
    private Context context;

    public MigrationEventReceiver() {
    }

    public void onReceive(Context context, Intent intent) {
        AppLog.info("onReceive", TAG);
        // A null intent or a null action is ignored after the log line.
        if(intent != null && intent.getAction()!=null) {
            this.context = context;
            // The action must match exactly; other actions, or a finished migration, schedule
            // nothing.
            if( ACTION_MIGRATION_COMPLETED.equals(intent.getAction()) &&
                    !PrefManager.isAppUsageMigrationDone()) {
                AppLog.info("AppUsageStatsMigration is in need", TAG);
                JobScheduler jobScheduler = (JobScheduler) this.context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                jobScheduler.schedule(new JobInfo.Builder(8002,
                        new ComponentName(this.context,AppUsageStatsMigrationService.class)).setOverrideDeadline(0L).build());
            }
        }
    }
}
