/*
 * Handles the click and dismiss intents of a marketing notification and keeps, for each message
 * id, its latest status in the smp_feedback preferences. A click and a dismissal both cancel the
 * notification and then record; a click then tries to open the message's link, or else the app's
 * launcher activity.
 */
package com.samsung.android.sdk.smp.marketing;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.samsung.android.sdk.smp.common.Logger;
import com.samsung.android.sdk.smp.display.MarketingNotification;
import com.samsung.android.sdk.smp.task.TaskData;

/**
 * The user's answers to a marketing notification: a click opens the message's link (or the app)
 * and a dismissal clears it. Each message's last status is kept for the SMP agent as feedback.
 */
public class MarketingActions {
    private static final String TAG = MarketingActions.class.getSimpleName();
    private static final String FEEDBACK = "smp_feedback";

    public static void handleClick(Context context, Intent intent) {
        String mid = intent.getStringExtra(TaskData.MID);
        MarketingNotification.cancel(context, mid);
        record(context, mid, "clicked");

        String link = intent.getStringExtra(MarketingNotification.LINK);
        Intent target = link != null ? new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // With no link and no launcher activity nothing opens, but the click is already recorded.
        if (target == null) {
            return;
        }
        try {
            // Starting an activity from a context that is not an activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            context.startActivity(target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            Logger.error(TAG, "cannot open " + link);
        }
    }

    public static void handleClear(Context context, Intent intent) {
        clear(context, intent.getStringExtra(TaskData.MID));
    }

    public static void clear(Context context, String mid) {
        MarketingNotification.cancel(context, mid);
        record(context, mid, "cleared");
    }

    public static void record(Context context, String mid, String status) {
        Logger.info(TAG, mid + " " + status);
        // Each message keeps only its latest status, so clicked can later be replaced; apply
        // writes in the background.
        context.getSharedPreferences(FEEDBACK, Context.MODE_PRIVATE).edit().putString(mid, status).apply();
    }
}
