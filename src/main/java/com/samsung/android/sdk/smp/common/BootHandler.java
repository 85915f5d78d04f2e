package com.samsung.android.sdk.smp.common;

import android.content.Context;

import com.samsung.android.sdk.smp.task.AlarmScheduler;
import com.samsung.android.sdk.smp.task.TaskData;

/**
 * Alarms do not survive a reboot: after boot every task still waiting for its alarm is scheduled
 * again (the ones whose time passed while the device was off run now).
 */
public class BootHandler {
    private static final String TAG = BootHandler.class.getSimpleName();

    public static void handleBoot(Context context) {
        for (TaskData data : AlarmScheduler.pending(context)) {
            Logger.info(TAG, "reschedule " + data.getTask() + " " + data.getMid());
            AlarmScheduler.schedule(context, data);
        }
    }
}
