/*
 * On a quota-change broadcast, with permission and the service enabled, records the quota change
 * time as the sync time, schedules the service, and asks ServiceChecker whether easy share is on.
 * Only when the callback reports it on and the SIM is ready does it queue, for each enabled
 * feature, a polling notification and a cleanup of cached expired items. Each gets its own random
 * delay of one to four hours. The context from onReceive is kept in a field because
 * scheduleNotifications, called from the callback, reads it there.
 */
package com.samsung.android.app.simplesharing.linksharing.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.permission.PermissionUtil;
import com.samsung.android.app.simplesharing.linksharing.common.util.DeviceUtil;
import com.samsung.android.app.simplesharing.linksharing.common.util.PrefManager;
import com.samsung.android.app.simplesharing.linksharing.working.core.Downloader;
import com.samsung.android.app.simplesharing.linksharing.working.core.ServiceStateCallback;
import com.samsung.android.app.simplesharing.linksharing.working.sdk.ServiceChecker;
import com.samsung.android.app.simplesharing.linksharing.working.sdk.ServiceController;
import com.samsung.android.app.simplesharing.linksharing.working.sdk.SyncController;
import com.samsung.android.app.simplesharing.linksharing.working.service.RemoveItemsService;
import com.samsung.android.app.simplesharing.linksharing.working.service.ShareJobService;
import com.samsung.android.app.simplesharing.linksharing.working.service.ShareService;

import java.util.Random;

public class QuotaChangeReceiver extends BroadcastReceiver {
    /**
     * Set at the start of every onReceive, before the callback that reads it is registered.
     */
    private Context context;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Logger.debug("Triggered by action : " + intent.getAction(), "QuotaChangeReceiver");
        this.context = context;
        if (PermissionUtil.hasPermission(this.context) && ServiceController.isEnabled()) {
            // These two calls run before the easy-share check and regardless of what its callback
            // reports.
            SyncController.setSyncTime(PrefManager.getQuotaChangeTime());
            ServiceController.scheduleService(context);
            try {
                ServiceChecker.checkEasyShare(this.context, new ServiceStateCallback() {
                    @Override
                    public void onStateChanged(boolean isServiceOn) {
                        if (isServiceOn) {
                            scheduleNotifications();
                        } else {
                            Logger.debug("LinkSharing Service off status", "QuotaChangeReceiver");
                        }
                    }
                });
            } catch (RuntimeException e) {
                Logger.error("SecurityException : No Permissions " + e, "QuotaChangeReceiver");
            }
        }
    }

    private void scheduleNotifications() {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final int simState = tm.getSimState();
        Logger.debug("This is Sim state, st=" + simState, "QuotaChangeReceiver");
        if (simState == TelephonyManager.SIM_STATE_READY) {
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (DeviceUtil.isFeatureEnabled(DeviceUtil.FEATURE_POLL_NOTI)) {
                // Each scheduled task draws a fresh delay seeded from System.nanoTime, so the two
                // features usually get different offsets. For example, 5,400,000 ms logs as
                // 5400.00 sec.
                long offsetMillis = getRandomDelay(System.nanoTime());
                Logger.info(String.format("Schedule polling noti with offset %.2f sec", offsetMillis / 1000.0), "QuotaChangeReceiver");
                Intent alarmIntent = new Intent(context, ShareService.class);
                alarmIntent.putExtra("extra_trigger", 1010);
                // From Android O the task goes to ShareJobService as a job whose minimum latency
                // is the delay and whose transient extras carry the trigger. Earlier versions
                // deliver the same intent to ShareService by alarm.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    JobScheduler scheduler = (JobScheduler) context.getSystemService(
                            Context.JOB_SCHEDULER_SERVICE);
                    JobInfo.Builder mJob = new JobInfo.Builder(Downloader.nextJobId(scheduler),
                            new ComponentName(context, ShareJobService.class))
                            .setTransientExtras(alarmIntent.getExtras())
                            .setMinimumLatency(offsetMillis);
                    scheduler.schedule(mJob.build());
                } else {
                    // FLAG_UPDATE_CURRENT with request code 0 replaces the extras of a pending
                    // ShareService intent. The cleanup alarm targets RemoveItemsService, so the
                    // two alarms do not replace each other.
                    PendingIntent operation = PendingIntent.getService(context, 0,
                            alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    // ELAPSED_REALTIME counts from boot and does not wake a sleeping device.
                    manager.set(AlarmManager.ELAPSED_REALTIME, offsetMillis + SystemClock.elapsedRealtime(), operation);
                }
            }
            if (DeviceUtil.isFeatureEnabled(DeviceUtil.FEATURE_SHOW_EXPIRED_ITEM_THUMBNAIL)) {
                Intent alarmIntent = new Intent(context, RemoveItemsService.class);
                alarmIntent.putExtra("type_request", 1);
                PendingIntent operation = PendingIntent.getService(context, 0,
                        alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                long offsetMillis = getRandomDelay(System.nanoTime());
                Logger.info(String.format("Schedule delete removed items from cache with offset %.2f sec", offsetMillis / 1000.0), "QuotaChangeReceiver");
                manager.set(AlarmManager.ELAPSED_REALTIME, offsetMillis + SystemClock.elapsedRealtime(), operation);
            }
        }
    }

    // Random delay between one and four hours
    private long getRandomDelay(long seed) {
        Random random = new Random(seed);
        // nextInt(10800000) gives 0 to 10,799,999 ms, and adding 3,600,000 makes the range one
        // hour up to just under four. For example, a draw of 1,800,000 becomes 5,400,000 (90
        // minutes).
        return random.nextInt(10800000) + 3600000L;
    }
}
