/*
 * Runs a one-time job that reads each row of the app usage content provider and writes it into a
 * private shared-preferences file, keyed by package name. onStartJob accepts only job 8002 and
 * hands the JobParameters to MigrationTask, which calls migrate off the main thread and then
 * reports back to the scheduler through jobFinished. onCreate must run first, since migrate and
 * copyUsageStats rely on the context and resolver it sets. Completion is recorded through
 * DeletePolicy, and onStopJob reads that flag to decide whether the scheduler should retry.
 */
package com.samsung.android.app.simplesharing.linksharing.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.samsung.android.app.simplesharing.linksharing.SimpleShareApplication;
import com.samsung.android.app.simplesharing.linksharing.common.AppLog;
import com.samsung.android.app.simplesharing.linksharing.settings.DeletePolicy;

/**
 * Copies the app usage stats from the content provider into shared preferences.
 */

public class AppUsageStatsMigrationService extends JobService {

    private final String TAG = "AppUsageStatsMigrationService";

    /**
     * When this is null, migrate returns without copying anything.
     */
    private ContentResolver resolver;
    private Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        if (context != null) {
            resolver = context.getContentResolver();
        }
    }

    @Override
    public boolean onStartJob(JobParameters jobParams) {
        StringBuilder sb = new StringBuilder("onStartJob. ");
        sb.append("ID = " + jobParams.getJobId()).append("\n").
                append("versionName = [ ").append(SimpleShareApplication.versionName)
                .append(" ], versionCode = [ ").append(SimpleShareApplication.versionCode).append(" ]")
                .append("\n").
                append("agentVersionName = [ ").append(SimpleShareApplication.agentVersionName)
                .append(" ], agentVersionCode = [ ").append(SimpleShareApplication.agentVersionCode)
                .append(" ]").append("\n");
        AppLog.debug(sb.toString(), TAG);

        // Returning true tells the scheduler the job keeps running in MigrationTask, which must
        // later call jobFinished; any other job id returns false and the job ends at once.
        switch (jobParams.getJobId()) {
            case 8002:
                new MigrationTask(this).execute(jobParams);
                return true;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // A reschedule is requested only while the done flag is unset, so a job stopped before
        // finishing migrates again later.
        boolean isMigrationDone = DeletePolicy.isAppUsageMigrationDone();
        AppLog.info("onStopJob isAppUsageMigrationDone = " + isMigrationDone, TAG);
        return !isMigrationDone;
    }

    /**
     * Runs migrate on a background thread and delivers the same JobParameters to onPostExecute or
     * onCancelled on the main thread, where the job is finished.
     */
    private class MigrationTask extends AsyncTask<JobParameters, Void, JobParameters> {
        private final JobService jobService;

        public MigrationTask(JobService service) {
            this.jobService = service;
        }

        @Override
        protected JobParameters doInBackground(JobParameters... params) {
            migrate();
            // Only the first parameter is used; onStartJob calls execute with exactly one.
            return params[0];
        }

        protected void finishJob(JobParameters jobParams) {
            AppLog.info("Migration jobFinished", TAG);
            // The done flag is set whenever doInBackground returns, including after migrate's
            // early returns for a null resolver or an empty cursor and after a caught exception,
            // so those cases are not retried.
            DeletePolicy.setAppUsageMigrationDone();
            jobService.jobFinished(jobParams, false);
        }

        protected void cancelJob(JobParameters jobParams) {
            AppLog.info("Migration onCancelled", TAG);
            // Passing true for wantsReschedule asks the scheduler to run the job again, and the
            // done flag stays unset.
            jobService.jobFinished(jobParams, true);
        }

        @Override
        protected void onPostExecute(JobParameters jobParameters) {
            finishJob(jobParameters);
        }

        @Override
        protected void onCancelled(JobParameters jobParameters) {
            cancelJob(jobParameters);
        }
    }

    private void migrate() {
        AppLog.info("start Migration", TAG);

        if (resolver == null) {
            AppLog.debug("resolver null, return", TAG);
            return;
        }

        final String DB_APP_USAGE = "content://com.samsung.android.app.simplesharing/app_usage_stats";
        final String PREF_APP_USAGE = "app_usage_pref";

        copyUsageStats(DB_APP_USAGE, PREF_APP_USAGE);
    }

    // Each row is stored as "<last time stamp>/<launch count>" under its package name.
    private void copyUsageStats(String fromDB, String toPference) {
        Uri cpURI;
        try {
            cpURI = Uri.parse(fromDB);
            SharedPreferences usagePrefs = context.getSharedPreferences(toPference, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = usagePrefs.edit();

            // A null cursor is allowed by try-with-resources, which skips close for a null
            // resource; the check below then returns early.
            try (Cursor cursor = resolver.query(cpURI, null, null, null, null)) {

                if (cursor == null || cursor.getCount() <= 0) {
                    AppLog.info("empty cursor, " + toPference, TAG);
                    return;
                }

                while (cursor.moveToNext()) {
                    String packageName = cursor.getString(cursor.getColumnIndex("packge_name"));
                    Long timeStamp = cursor.getLong(cursor.getColumnIndex("last_time_stamp"));
                    Long launchCount = cursor.getLong(cursor.getColumnIndex("launch_count"));
                    // For example, a time stamp of 1500 and a launch count of 3 are stored as
                    // "1500/3".
                    String usageStats = timeStamp + "/" + launchCount;
                    AppLog.debug("packageName = " + packageName + ", value = " + usageStats, TAG);

                    try {
                        editor.putString(packageName, usageStats);
                    } catch (Exception e) {
                        AppLog.error("exception occurred!" + e, TAG);
                    }
                    // Each row is applied right after its put, so rows written before a later
                    // exception are kept.
                    editor.apply();
                }

            }

        } catch (Exception e) {
            // Any failure while parsing the URI, opening the preferences or reading the cursor
            // ends the copy here and is only logged; finishJob still marks the migration as done.
            AppLog.error("exception occurred!" + e, TAG);
        }
    }
}
