/*
 * Picks the handler from the task name: "display" passes the whole data to
 * MarketingNotification.show, while "clear" passes only the mid to MarketingActions.clear.
 */
package com.samsung.android.sdk.smp.task;

import android.content.Context;

import com.samsung.android.sdk.smp.common.Logger;
import com.samsung.android.sdk.smp.display.MarketingNotification;
import com.samsung.android.sdk.smp.marketing.MarketingActions;

/**
 * Runs a due task by its name.
 */
public class TaskDispatcher {
    private static final String TAG = TaskDispatcher.class.getSimpleName();

    public static final String DISPLAY = "display";
    public static final String CLEAR = "clear";

    public static void dispatch(Context context, TaskData data) {
        Logger.info(TAG, "dispatch " + data.getTask() + " " + data.getMid());
        if (DISPLAY.equals(data.getTask())) {
            MarketingNotification.show(context, data);
        } else if (CLEAR.equals(data.getTask())) {
            MarketingActions.clear(context, data.getMid());
        } else {
            // A null or any other name only logs a warning, and nothing runs.
            Logger.warn(TAG, "unknown task " + data.getTask());
        }
    }
}
