/*
 * Chooses by the task's due time. A future time stores the task as JSON under its task:mid key and
 * sets a wake-up alarm aimed at SmpReceiver. A time not after now drops the stored entry and hands
 * the task on at once. pending reads the stored entries back, so both methods share one
 * preferences file.
 */
package com.samsung.android.sdk.smp.task;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.samsung.android.sdk.smp.SmpJobService;
import com.samsung.android.sdk.smp.SmpReceiver;
import com.samsung.android.sdk.smp.SmpService;
import com.samsung.android.sdk.smp.common.Logger;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts a task off until its time with an exact alarm (kept in preferences so that a reboot can
 * set it again), or hands a due task to the job service (Android O and later, where background
 * services may not be started) or the intent service.
 */
public class AlarmScheduler {
    private static final String TAG = AlarmScheduler.class.getSimpleName();
    /**
     * Holds one entry per pending alarm, keyed by TaskData.key() with the task's JSON as the
     * value.
     */
    private static final String PREFS = "smp_alarms";
    /**
     * Every due task is queued under this one job id; enqueue adds a work item to the job with
     * this id.
     */
    private static final int JOB_ID = 1000;

    public static void schedule(Context context, TaskData data) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // A missing time reads as 0, so such a task falls through to the immediate hand-off, as
        // does any past time.
        if (data.getTime() > System.currentTimeMillis()) {
            try {
                prefs.edit().putString(data.key(), data.toJson()).apply();
            } catch (JSONException e) {
                Logger.error(TAG, "cannot keep " + data.key() + ": " + e);
            }
            Intent alarm = new Intent("com.samsung.android.sdk.smp.TASK_ALARM")
                    .setClass(context, SmpReceiver.class).putExtras(data.toBundle());
            // The request code comes from the key, and FLAG_UPDATE_CURRENT is set, so scheduling
            // the same task and mid again updates the earlier pending intent's extras, and the new
            // setExact call replaces that alarm's time.
            PendingIntent operation = PendingIntent.getBroadcast(context, data.key().hashCode(), alarm,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, data.getTime(), operation);
            return;
        }

        // The task now runs, so it is removed and pending no longer returns it.
        prefs.edit().remove(data.key()).apply();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(context, SmpJobService.class))
                    .setOverrideDeadline(0).build();
            scheduler.enqueue(job, new JobWorkItem(new Intent().putExtras(data.toBundle())));
        } else {
            context.startService(new Intent(context, SmpService.class).putExtras(data.toBundle()));
        }
    }

    public static List<TaskData> pending(Context context) {
        List<TaskData> list = new ArrayList<>();
        // Each value was written by schedule as a JSON string, which is why the cast holds.
        for (Object json : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getAll().values()) {
            try {
                list.add(TaskData.fromJson((String) json));
            } catch (JSONException e) {
                Logger.error(TAG, "bad alarm entry: " + e);
            }
        }
        return list;
    }
}
