/*
 * Routes broadcasts by action string to SDK handlers. Task alarms become TaskData for
 * AlarmScheduler, marketing click and clear intents go to MarketingActions, display results pass
 * their extras to DisplayResultHandler, and boot completion goes to BootHandler. A null context or
 * intent is logged and ignored. Actions matching none of the five are dropped silently.
 */
package com.samsung.android.sdk.smp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.samsung.android.sdk.smp.common.BootHandler;
import com.samsung.android.sdk.smp.common.Logger;
import com.samsung.android.sdk.smp.display.DisplayResultHandler;
import com.samsung.android.sdk.smp.marketing.MarketingActions;
import com.samsung.android.sdk.smp.task.AlarmScheduler;
import com.samsung.android.sdk.smp.task.TaskData;

/**
 * Intent Receiver used to receive broadcast message
 */
public class SmpReceiver extends BroadcastReceiver {
    private static final String TAG = SmpReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null) {
            Logger.warn(TAG, "context is null");
            return;
        }

        if (intent == null) {
            Logger.warn(TAG, "intent is null");
            return;
        }

        Logger.info(TAG, "onReceive");

        if ("com.samsung.android.sdk.smp.TASK_ALARM".equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            // An alarm without extras is skipped, since TaskData is built from the extras alone.
            if (bundle != null) {
                TaskData data = TaskData.fromBundle(bundle);
                AlarmScheduler.schedule(context, data);
            }
        } else if ("com.samsung.android.sdk.smp.MARKETING_CLICK".equals(intent.getAction())) {
            MarketingActions.handleClick(context, intent);
        } else if ("com.samsung.android.sdk.smp.MARKETING_CLEAR".equals(intent.getAction())) {
            MarketingActions.handleClear(context, intent);
        } else if ("com.samsung.android.sdk.smp.HANDLE_DISPLAY_RESULT".equals(intent.getAction())) {
            // Unlike the alarm branch, the extras reach the handler without a null check.
            DisplayResultHandler.handle(context, intent.getExtras());
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            BootHandler.handleBoot(context);
        }
    }
}
