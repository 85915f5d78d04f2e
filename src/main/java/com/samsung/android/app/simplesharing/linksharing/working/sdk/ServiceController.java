package com.samsung.android.app.simplesharing.linksharing.working.sdk;

import android.content.Context;

import com.samsung.android.app.simplesharing.linksharing.working.WorkerStarter;
import com.samsung.android.app.simplesharing.linksharing.working.scheduler.AlarmScheduler;
import com.samsung.android.app.simplesharing.linksharing.working.scheduler.ServiceScheduler;

/** The app's background services, for its receivers. */
public class ServiceController {

    /** The share worker has been started in this process. */
    public static boolean isEnabled() {
        WorkerStarter worker = WorkerStarter.getInstance();
        return worker != null && worker.isServiceAvailable();
    }

    /** The network job and the daily clean-up alarms. */
    public static void startServices(Context context) {
        ServiceScheduler.schedule(context);
        AlarmScheduler.schedulePrimary(context);
        AlarmScheduler.scheduleSecondary(context);
    }

    public static void scheduleService(Context context) {
        ServiceScheduler.schedule(context);
    }
}
