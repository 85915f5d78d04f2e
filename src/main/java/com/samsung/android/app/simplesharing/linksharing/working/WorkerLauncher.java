package com.samsung.android.app.simplesharing.linksharing.working;

import android.content.Context;
import android.content.Intent;

/** Starts the share worker for the app's receivers. */
public class WorkerLauncher {

    public static void startWorkers(Context context) {
        WorkerStarter.start(context);
    }

    /** Hands a push message (pushType 0 = SPP, 1 = GCM) with its extras to the share service (trigger 1000). */
    public static void startWorker(Context context, Intent push, int pushType) {
        Intent intent = WorkerStarter.serviceIntent(context).putExtra("extra_push_type", pushType);
        if (push.getExtras() != null) {
            intent.putExtras(push.getExtras());
        }
        intent.putExtra("extra_trigger", 1000);
        context.startService(intent);
    }
}
