/*
 * Runs the same policy check as GetPolicyJob, but as a started service that pre-Lollipop devices
 * reach through an alarm. It also owns the static scheduling used by both classes. schedule books
 * GetPolicyJob with JobScheduler on Lollipop and later, or an RTC_WAKEUP alarm that restarts this
 * service on older versions. cancel2 undoes whichever of the two that API level uses. Each run
 * reads and updates the "last_policy_check_time" preference, either to request the policy or to
 * book the next run, and then stops itself.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.samsung.android.sdk.enhancedfeatures.EnhancedFeaturesInitializer;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.request.AliveRequester;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.store.ServicesStore;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.AppLogger;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EasySignupPrefs;
import com.samsung.android.sdk.enhancedfeatures.internal.DeviceAuthUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.ServerEnvironment;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonUtil;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.DeviceInfo;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.PermissionUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SystemInfo;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.account.io.PolicyResponse;

/**
 * Service for Get Policy.
 */
public class GetPolicyTransaction extends Service {

    private static final String TAG = "GetPolicyTransaction";

    /**
     * Production waits 24 h (86,400,000 ms) between checks and any other environment 1 h
     * (3,600,000 ms).
     */
    private static final long policyInterval = ServerEnvironment.getEnvironment().equals("PRD") ?
            24 * 60 * 60 * 1000 : 60 * 60 * 1000;
    /**
     * Application context, needed by the static schedule call made from policyCallback after
     * onStartCommand has returned.
     */
    private Context context = null;
    String[] phoneStatePermissions = {
            android.Manifest.permission.READ_PHONE_STATE
    };

    String[] privilegedPhoneStatePermissions = {
            "android.permission.READ_PRIVILEGED_PHONE_STATE"
    };

    /**
     * Handles the asynchronous policy answer: on HTTP 200 it stores the supported services and any
     * positive server interval, and on any other status it only logs.
     */
    private SsfListener policyCallback = new SsfListener() {
        @Override
        public void onResponse(int requestTag, Object serverBody, SsfResult error, Object requestState) {
            if (200 == error.httpStatusCode) {
                PolicyResponse response = (PolicyResponse) serverBody;
                ServicesStore.save(response.getSupportedServices());
                long interval = response.getItv();

                if (interval > 0) {
                    EasySignupPrefs.put("update_check_time_interval", interval);
                }
            } else {
                AppLogger.info("Policy response was not proper...", TAG);
                AppLogger.warn(error, TAG);
            }
            EasySignupPrefs.put("last_policy_check_time", System.currentTimeMillis());
            // Spaced by policyInterval from now, not by the stored server interval, on success and
            // failure alike.
            schedule(context, System.currentTimeMillis() + policyInterval);
            stopSelf();
        }

        @Override
        public void onProgress(int requestTag, int requestState, Object serverBody) {
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        AppLogger.debug("onCreate", TAG);
        // Preferences must be initialized before onStartCommand touches the check time.
        EasySignupPrefs.init(this.context);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLogger.debug("onStartCommand", TAG);

        if (context == null) {
            context = getApplicationContext();
        }

        // Unlike GetPolicyJob, initialization is attempted on every start; a null result stops the
        // service with no next run booked.
        if (EnhancedFeaturesInitializer.initialize(context) == null) {
            stopSelf();
        } else {
            /**
             * 일반 phone 권한이 없는 경우와 Privileged 권한이 없는 경우 알람을 다시 등록하고 종료
             */
            if (!checkPermission()) {
                // The permission check already stamped the time, so this retry is a full interval
                // away.
                schedule(context, System.currentTimeMillis() + policyInterval);
                stopSelf();
            } else {
                if (DeviceAuthUtils.isDeviceAuthenticated(context) && !CommonUtil.getBoolean("is_anonymous", false)) {
                    if (needsPolicy()) {
                        // A request that is not sent leaves no next run booked; a sent one is
                        // rescheduled by policyCallback.
                        if (!requestPolicy())
                            stopSelf();
                    } else {
                        long lastTime = EasySignupPrefs.getLong("last_policy_check_time", 0);
                        // Books the next run at the end of the current interval rather than a full
                        // interval from now.
                        schedule(context, lastTime + policyInterval);
                        stopSelf();
                    }
                } else {
                    // Unauthenticated or anonymous devices stop getting checks: any pending job or
                    // alarm is removed.
                    cancel2(context);
                    stopSelf();
                }
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogger.debug("onDestroy", TAG);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Books the next policy check at triggerTime, given in wall-clock milliseconds; the
     * JobScheduler branch turns it into a delay from now, while the alarm branch uses it directly.
     */
    public static void schedule(Context context, long triggerTime) {
        //calculate delay Time
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            JobScheduler jobScheduler =
                    (JobScheduler) context.getSystemService(context.JOB_SCHEDULER_SERVICE);
            long delayTime = triggerTime - System.currentTimeMillis();
            // A trigger time already past, e.g. 5,000 ms ago giving -5000, becomes a 1 s delay; a
            // delay of exactly 0 is kept.
            if (delayTime < 0) {
                delayTime = 1000;
            }
            //Schedule with Job scheduler
            AppLogger.debug("Policy Job scheduled.." + jobScheduler.schedule(new JobInfo.Builder(78102502,
                    new ComponentName(context.getPackageName(), GetPolicyJob.class.getName()))
                    .setMinimumLatency(delayTime)
                    .setPersisted(true)
                    .setOverrideDeadline(delayTime)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .build()), TAG);

        } else {
            // Cancelling first means an unauthenticated device ends with no alarm at all, since
            // the new alarm is set only when authenticated.
            cancel2(context);
            AppLogger.debug("registerAlarm. time : " + triggerTime, TAG);
            if (DeviceAuthUtils.isDeviceAuthenticated(context)) {
                ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(
                        AlarmManager.RTC_WAKEUP, triggerTime, createPendingIntent(context));
            }
        }

    }

    /**
     * Removes the pending run by the mechanism schedule used at this API level: the fixed job id,
     * or a PendingIntent equal to the one the alarm holds.
     */
    public static void cancel2(Context context) {
        AppLogger.debug("cancel", TAG);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler jobScheduler =
                    (JobScheduler) context.getSystemService(context.JOB_SCHEDULER_SERVICE);
            jobScheduler.cancel(78102502);
        } else {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(createPendingIntent(context));
        }
    }

    /**
     * Built the same way every time, with request code 0 and no flags, so the alarm that cancel2
     * cancels matches the one schedule set.
     */
    private static PendingIntent createPendingIntent(Context context) {
        Intent intent = new Intent(context, GetPolicyTransaction.class);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // The intent targets this Service, so it has to be started as a service
        return PendingIntent.getService(context, 0, intent, 0);
    }

    private boolean requestPolicy() {
        String deviceId = DeviceInfo.getDeviceId();
        String deviceName = SystemInfo.getModel();
        // The result tells whether the request went out; its answer comes through policyCallback.
        return new AliveRequester().request(deviceId, deviceName, 200, policyCallback);
    }

    private boolean needsPolicy() {

        long currentTime = System.currentTimeMillis();
        long lastTime = EasySignupPrefs.getLong("last_policy_check_time", 0);
        boolean needGetPolicy;

        // Example with a 1 h interval: last 1,000,000 and now 2,000,000 gives false, now 4,600,000
        // gives true; a stored 0 or a clock that moved backwards also gives true.
        if (lastTime == 0 || currentTime < lastTime || currentTime >= lastTime + policyInterval) {
            needGetPolicy = true;
        } else {
            needGetPolicy = false;
        }

        AppLogger.info("needGetPolicy : " + needGetPolicy + ", lastTime : " + lastTime + ", currentTime : " + currentTime + ", interval : " + policyInterval, TAG);
        return needGetPolicy;
    }

    private boolean checkPermission() {

        // Denied only when neither the normal nor the privileged phone-state permission is
        // granted; stamping the time postpones the next attempt by a full interval.
        if (!PermissionUtils.hasPermissions(context, phoneStatePermissions)
                && !PermissionUtils.hasPermissions(context, privilegedPhoneStatePermissions)) {
            AppLogger.warn("checkPermission. PERMISSION_DENIED ", TAG);
            EasySignupPrefs.put("last_policy_check_time", System.currentTimeMillis());
            return false;
        } else {
            return true;
        }
    }
}
