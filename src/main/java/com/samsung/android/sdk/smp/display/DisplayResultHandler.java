/*
 * Turns the display result that MarketingNotification broadcasts into a stored feedback status
 * through MarketingActions.record.
 */
package com.samsung.android.sdk.smp.display;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.sdk.smp.common.Logger;
import com.samsung.android.sdk.smp.marketing.MarketingActions;
import com.samsung.android.sdk.smp.task.TaskData;

/**
 * Records whether a marketing message was shown, as its feedback status.
 */
public class DisplayResultHandler {
    private static final String TAG = DisplayResultHandler.class.getSimpleName();

    public static void handle(Context context, Bundle result) {
        String mid = result == null ? null : result.getString(TaskData.MID);
        // A missing bundle or message id is only logged; nothing is recorded.
        if (mid == null) {
            Logger.warn(TAG, "no message id");
            return;
        }
        // A missing flag reads as false, so it is recorded as failed; a later status for the same
        // id replaces this one.
        boolean displayed = result.getBoolean(MarketingNotification.DISPLAYED);
        MarketingActions.record(context, mid, displayed ? "displayed" : "failed");
    }
}
