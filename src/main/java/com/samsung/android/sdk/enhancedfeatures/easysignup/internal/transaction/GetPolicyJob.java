/*
 * Keeps a device's server policy current on API 21 and later, running each check as a job that
 * GetPolicyTransaction.schedule books with JobScheduler. onStartJob feeds the job into the same
 * decision path a started service uses. That path checks the phone-state permissions and makes
 * sure the SDK is initialized. For an authenticated, non-anonymous device it then either requests
 * the policy or books the next job from the stored check time; otherwise it cancels future runs.
 * The "last_policy_check_time" preference is the shared state: it is written on permission denial
 * and on every response, and needsPolicy reads it.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.sdk.enhancedfeatures.EnhancedFeaturesInitializer;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.request.AliveRequester;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.store.ServicesStore;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.AppLogger;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EasySignupPrefs;
import com.samsung.android.sdk.enhancedfeatures.internal.DeviceAuthUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.AppContextHolder;
import com.samsung.android.sdk.enhancedfeatures.internal.common.ServerEnvironment;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonUtil;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.DeviceInfo;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.PermissionUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SystemInfo;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.account.io.PolicyResponse;

/**
 * Job Service for Get Policy using Job scheduler.
 */
@TargetApi(21)
public class GetPolicyJob extends JobService {
    private static final String TAG = GetPolicyJob.class.getSimpleName();
    /**
     * Production waits 24 h (86,400,000 ms) between checks and any other environment 1 h
     * (3,600,000 ms), fixed once when the class loads.
     */
    private static final long policyInterval = ServerEnvironment.getEnvironment().equals("PRD") ?
            24 * 60 * 60 * 1000 : 60 * 60 * 1000;
    /**
     * Set in onCreate, and again in onStartCommand if still null; policyCallback uses it to book
     * the next job after the request has returned.
     */
    private Context context = null;
    /**
     * checkPermission passes when either this set or the privileged set below is granted.
     */
    String[] phoneStatePermissions = {
            android.Manifest.permission.READ_PHONE_STATE
    };

    String[] privilegedPhoneStatePermissions = {
            "android.permission.READ_PRIVILEGED_PHONE_STATE"
    };

    /**
     * Receives the policy server's answer asynchronously, after onStartCommand has returned, and
     * books the next run whether or not the call succeeded.
     */
    private SsfListener policyCallback = new SsfListener() {
        @Override
        public void onResponse(int requestTag, Object serverBody, SsfResult error, Object requestState) {
            if (200 == error.httpStatusCode) {
                PolicyResponse response = (PolicyResponse) serverBody;
                ServicesStore.save(response.getSupportedServices());
                // The server interval is only stored under its own key; the next run below is
                // still spaced by policyInterval.
                long interval = response.getItv();

                if (interval > 0) {
                    EasySignupPrefs.put("update_check_time_interval", interval);
                }
            } else {
                AppLogger.info("Policy response was not proper...", TAG);
                AppLogger.warn(error, TAG);
            }
            // Stamped on success and failure alike, so needsPolicy will not ask again before a
            // full interval has passed.
            EasySignupPrefs.put("last_policy_check_time", System.currentTimeMillis());
            GetPolicyTransaction.schedule(context, System.currentTimeMillis() + policyInterval);
            stopSelf();
        }

        @Override
        public void onProgress(int requestTag, int requestState, Object serverBody) {
        }
    };

    @Override
    public boolean onStartJob(JobParameters params) {
        AppLogger.info("Job Started.", TAG);
        // Intent, flags and start id are not read by onStartCommand, so placeholders are enough.
        onStartCommand(null, 0, 0);
        // false tells JobScheduler nothing is left running for this job; the next run comes from
        // GetPolicyTransaction.schedule, not from the job being rescheduled.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        AppLogger.info("Job Stopped.", TAG);
        // false asks JobScheduler not to retry this job by its backoff policy.
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        AppLogger.debug("onCreate", TAG);
        // Preferences must be ready before onStartCommand reads or writes the check time.
        EasySignupPrefs.init(this.context);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLogger.debug("onStartCommand", TAG);

        if (context == null) {
            context = getApplicationContext();
        }

        /**
         * 일반 phone 권한이 없는 경우와 Privileged 권한이 없는 경우 알람을 다시 등록하고 종료
         */
        if (!checkPermission()) {
            // checkPermission already stamped the check time, so the retry comes a full interval
            // from now.
            GetPolicyTransaction.schedule(context, System.currentTimeMillis() + policyInterval);
            stopSelf();
        } else {
            // The SDK is initialized only when no application context is held yet.
            if (AppContextHolder.getContext() == null) {
                EnhancedFeaturesInitializer.initialize(context);
            }
            if (DeviceAuthUtils.isDeviceAuthenticated(context) && !CommonUtil.getBoolean("is_anonymous", false)) {
                if (needsPolicy()) {
                    // If the request is not sent, the service stops with no next run booked here;
                    // otherwise policyCallback books it and stops later.
                    if (!requestPolicy())
                        stopSelf();
                } else {
                    long lastTime = EasySignupPrefs.getLong("last_policy_check_time", 0);
                    // With a 1 h interval, a last check at 10:00 seen at 10:20 books a job due at
                    // 11:00, about 40 minutes away.
                    GetPolicyTransaction.schedule(context, lastTime + policyInterval);
                    stopSelf();
                }
            } else {
                // An unauthenticated or anonymous device gets no further checks: any pending job
                // or alarm is dropped.
                GetPolicyTransaction.cancel2(context);
                stopSelf();
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogger.debug("onDestroy", TAG);
    }

    private boolean requestPolicy() {
        String deviceId = DeviceInfo.getDeviceId();
        String deviceName = SystemInfo.getModel();
        // The result tells whether the request went out; the response arrives later in
        // policyCallback.
        return new AliveRequester().request(deviceId, deviceName, 200, policyCallback);
    }

    private boolean needsPolicy() {

        long currentTime = System.currentTimeMillis();
        long lastTime = EasySignupPrefs.getLong("last_policy_check_time", 0);
        boolean needGetPolicy;

        // A check is needed on first run, when the clock moved behind the stored time, or once the
        // interval has elapsed; e.g. last 1,000,000, interval 3,600,000: now 2,000,000 gives
        // false, now 4,600,000 gives true, now 500,000 gives true.
        if (lastTime == 0 || currentTime < lastTime || currentTime >= lastTime + policyInterval) {
            needGetPolicy = true;
        } else {
            needGetPolicy = false;
        }

        AppLogger.info("needGetPolicy : " + needGetPolicy + ", lastTime : " + lastTime + ", currentTime : " + currentTime + ", interval : " + policyInterval, TAG);
        return needGetPolicy;
    }

    private boolean checkPermission() {
        // Fails only when both sets are missing; the time stamp delays the next attempt by a full
        // interval.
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
