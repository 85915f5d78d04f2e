/*
 * Copies per-package app usage statistics from a content provider into the private app_usage_pref
 * preferences, keyed by package name. onStartJob starts a MigrationTask only for job id 8002. The
 * task runs startMigration off the main thread and then finishes the job in onPostExecute. It asks
 * for a reschedule when copyUsageStats has set the shared migrationFailed flag; otherwise it
 * records completion through PrefManager. onStopJob requests a retry while that completion mark is
 * unset.
 */
package com.samsung.android.app.simplesharing.linksharing.working.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.util.FeatureFlags;
import com.samsung.android.app.simplesharing.linksharing.common.util.PrefManager;

public class AppUsageStatsMigrationService extends JobService {

    private Context context;
    private ContentResolver resolver;
    /**
     * Volatile because the background task writes it and onPostExecute reads it on the main
     * thread.
     */
    private volatile boolean migrationFailed;

    @Override
    public void onCreate() {
        super.onCreate();
        this.context = this;
        if (this.context == null) {
            return;
        }
        // Fetched once here; startMigration returns without copying while this is null.
        resolver = getContentResolver();
    }

    @Override
    public boolean onStartJob(final JobParameters params) {

        StringBuilder builder = new StringBuilder();
        builder.append("onStartJob. ID = ").append(params.getJobId()).append("\n")
        .append("versionName = [ ").append(FeatureFlags.VERSION_NAME).append(" ]")
        .append(", versionCode = [ ").append(FeatureFlags.VERSION_CODE).append(" ]").append("\n")
        .append("agentVersionName = [ ").append(FeatureFlags.AGENT_VERSION_NAME).append(" ]")
        .append(", agentVersionCode = [ ").append(FeatureFlags.AGENT_VERSION_CODE).append(" ]").append("\n");
        Logger.info(builder.toString(),"AppUsageStatsMigrationService");

        // True tells JobScheduler the work goes on in the background until jobFinished is called.
        // Any other job id returns false and ends the job at once.
        boolean isRunning = false;

        switch (params.getJobId()) {
            case 8002:
                new MigrationTask(this).execute(params);
                isRunning = true;
                break;
        }

        return isRunning;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        boolean isMigrated = PrefManager.isAppUsageMigrationDone();
        Logger.debug("onStopJob isAppUsageMigrationDone = " + isMigrated, "AppUsageStatsMigrationService");
        // Returns true, asking for a reschedule, unless the migration is already marked done.
        return !isMigrated;
    }

    private void startMigration() {
        Logger.debug("start Migration","AppUsageStatsMigrationService");
        // Reset on each run so a failure from an earlier run does not carry over.
        migrationFailed = false;
        if(resolver == null) {
            Logger.info("resolver null, return","AppUsageStatsMigrationService");
            return;
        }
        copyUsageStats("content://com.samsung.android.app.simplesharing/app_usage_stats", "app_usage_pref");
    }

    private void copyUsageStats(String path, String perfName) {
        try {
            Uri uri = Uri.parse(path);
            SharedPreferences.Editor editor = context.getSharedPreferences(perfName, MODE_PRIVATE).edit();
            try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
                // A null or empty cursor returns without setting migrationFailed, so onPostExecute
                // still marks the migration done.
                if (cursor == null || cursor.getCount() <= 0) {
                    Logger.debug("empty cursor, " + perfName, "AppUsageStatsMigrationService");
                    return;
                }

                while (cursor.moveToNext()) {
                    String packageName = cursor.getString(cursor.getColumnIndex("packge_name"));
                    Long timestamp = cursor.getLong(cursor.getColumnIndex("last_time_stamp"));
                    Long count = cursor.getLong(cursor.getColumnIndex("launch_count"));
                    // Example: timestamp 1500 and count 3 are stored as "1500/3".
                    String value = timestamp + "/" + count;
                    Logger.info("packageName = " + packageName + ", value = " + value,"AppUsageStatsMigrationService");

                    try {
                        editor.putString(packageName, value);
                    } catch (Exception e) {
                        Logger.error("exception occurred!" + e, "AppUsageStatsMigrationService");
                    }
                    // apply runs after every row, so rows written before a later failure stay
                    // saved.
                    editor.apply();
                }
            }
        } catch (Exception e) {
            // Any exception from parsing, querying or reading marks the run failed, which makes
            // onPostExecute request a reschedule.
            Logger.error("exception occurred!" + e, "AppUsageStatsMigrationService");
            migrationFailed = true;
        }
    }

    /**
     * Runs the copy on an AsyncTask worker thread and reports the outcome to the JobService it was
     * built with.
     */
    private class MigrationTask extends AsyncTask<JobParameters, Void, JobParameters> {

        private final JobService jobService;

        public MigrationTask(JobService jobService) {
            this.jobService = jobService;
        }

        @Override
        protected JobParameters doInBackground(JobParameters... jobParams) {
            startMigration();
            // Passes the same parameters on to onPostExecute, which needs them for jobFinished.
            return jobParams[0];
        }

        @Override
        protected void onPostExecute(JobParameters jobParameters) {
            Logger.debug("Migration jobFinished","AppUsageStatsMigrationService");
            if (migrationFailed) {
                // True requests a reschedule, and the done mark stays unset, so a later run tries
                // again.
                jobService.jobFinished(jobParameters, true);
                return;
            }
            PrefManager.setAppUsageMigrationDone();
            jobService.jobFinished(jobParameters, false);
        }

        @Override
        protected void onCancelled(JobParameters jobParameters) {
            Logger.debug("Migration onCancelled","AppUsageStatsMigrationService");
            // A cancelled task always asks JobScheduler to reschedule.
            jobService.jobFinished(jobParameters, true);
        }
    }
}
