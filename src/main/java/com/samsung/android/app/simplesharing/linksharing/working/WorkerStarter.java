package com.samsung.android.app.simplesharing.linksharing.working;

import android.content.Context;
import android.content.Intent;

import com.samsung.android.app.simplesharing.linksharing.working.service.ShareService;

/**
 * The share worker: the share service that sends and receives items. Once started (the app has
 * its permissions) the service is available, and it restarts what was pending (trigger 8000).
 */
public class WorkerStarter {

    private static WorkerStarter instance;
    private final Context appContext;
    private boolean started;

    private WorkerStarter(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized void prepare(Context context) {
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new WorkerStarter(context.getApplicationContext());
        }
    }

    public static WorkerStarter getInstance() {
        return instance;
    }

    static Intent serviceIntent(Context context) {
        return new Intent(context, ShareService.class);
    }

    public static void start(Context context) {
        prepare(context);
        instance.started = true;
        context.startService(serviceIntent(context).putExtra("extra_trigger", 8000));
    }

    public boolean isServiceAvailable() {
        return started;
    }
}
