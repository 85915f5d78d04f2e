/*
 * Runs a periodic device heartbeat as a JobService that the scheduler starts under job id
 * 78102501. onStartJob reuses onStartCommand, which initializes the SDK if needed, skips anonymous
 * users, checks phone-state permission on API 23+ and then calls sendHeartBeat. sendHeartBeat
 * either posts an alive request carrying the device unique id or goes straight to
 * scheduleNextHeartBeat when there is no SIM, the heartbeat is not yet due, there is no network or
 * there is no device id. The response listener stores the send time, the interval and the account
 * expiry in EasySignupPrefs, then also calls scheduleNextHeartBeat. The heartBeatInterval field
 * carries the outcome between these steps: -1 stops rescheduling, 0 means use the environment
 * default, and a positive value came from the server.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.samsung.android.sdk.enhancedfeatures.EnhancedFeaturesInitializer;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.request.AliveRequester;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.AppLogger;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EasySignupPrefs;
import com.samsung.android.sdk.enhancedfeatures.internal.DeviceAuthUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.AppContextHolder;
import com.samsung.android.sdk.enhancedfeatures.internal.common.ServerEnvironment;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonUtil;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.HeartBeatState;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.NetworkUtil;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.PermissionUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.account.io.AliveReqInfo;
import com.samsung.android.sdk.ssf.account.io.AliveResponse;

import java.util.ArrayList;

@TargetApi(21)
public class HeartBeatJob extends JobService {
    private static final String TAG = HeartBeatJob.class.getSimpleName();
    private static final String[] PHONE_STATE_PERMISSION = { "android.permission.READ_PHONE_STATE" };
    private static final String[] PRIVILEGED_PHONE_PERMISSION = { "android.permission.READ_PRIVILEGED_PHONE_STATE" };
    /**
     * Outcome of the current run, read by scheduleNextHeartBeat: -1 schedules nothing, 0 falls
     * back to the default interval, and a positive value is the server interval in milliseconds.
     */
    private long heartBeatInterval = -1L;
    private Context context = null;
    /**
     * Handles the alive request result; every branch ends in scheduleNextHeartBeat, which also
     * stops the service.
     */
    private SsfListener responseListener = new SsfListener() {
        @Override
        public void onResponse(int reqId, Object response, SsfResult abstractServerResponseInfo, Object extra) {
            // The one-hour (3600000 ms) default expiry period survives only in PREPRD when the
            // server sends no expiry.
            long expiredOffset = 3600000L;
            if (200 == abstractServerResponseInfo.httpStatusCode) {
                long heartBeatTime = System.currentTimeMillis();
                AppLogger.debug("HeartBeat sent at : " + heartBeatTime, HeartBeatJob.TAG);
                EasySignupPrefs.putLong("last_heart_beat_time", Long.valueOf(heartBeatTime));
                AliveResponse resp = (AliveResponse) response;
                // A non-positive interval is not persisted and becomes 0, so scheduleNextHeartBeat
                // stores the default interval instead.
                HeartBeatJob.this.heartBeatInterval = resp.getInterval();
                if (HeartBeatJob.this.heartBeatInterval > 0L) {
                    EasySignupPrefs.putLong("heart_beat_interval", Long.valueOf(HeartBeatJob.this.heartBeatInterval));
                } else {
                    HeartBeatJob.this.heartBeatInterval = 0L;
                }
                AppLogger.debug("resp.interval = " + resp.getInterval() + ", resp.dormant = " + resp.getDormant()
                        + ", resp.expired = " +
                        resp.getExpired(), HeartBeatJob.TAG);

                long dormant = resp.getDormant();
                // With no dormant period from the server, PRD uses 48 h (172800000 ms) and PREPRD
                // uses one hour; other environments keep 0.
                if (dormant == 0L) {
                    String env = ServerEnvironment.getEnvironment();
                    if (env.equals("PRD")) {
                        dormant = 172800000L;
                    } else if (env.equals("PREPRD")) {
                        dormant = 3600000L;
                    }
                }

                long expired = resp.getExpired();
                // With no expiry from the server, PRD uses 100 days, PREPRD keeps the one-hour
                // default and other environments use 0. Example in PRD with both values 0:
                // expire_account_time = now + 48 h + 100 days.
                if (expired == 0L) {
                    String env = ServerEnvironment.getEnvironment();
                    if (env.equals("PRD")) {
                        expiredOffset = 8640000000L;
                    } else if (!env.equals("PREPRD")) {
                        expiredOffset = expired;
                    }
                } else {
                    expiredOffset = expired;
                }

                // Account expiry = now + dormant period + expiry period
                EasySignupPrefs.putLong("expire_account_time", Long.valueOf(dormant + System.currentTimeMillis() + expiredOffset));
            } else if (abstractServerResponseInfo.resultCode == 11003) {
                // Result code 11003 is handled like a missing network: the interval is set to -1,
                // so no next job is scheduled here, and the error is recorded in HeartBeatState.
                AppLogger.info("Network error...", HeartBeatJob.TAG);
                HeartBeatJob.this.heartBeatInterval = -1L;
                HeartBeatState.markNetworkError(HeartBeatJob.this.context);
            } else {
                // Any other failure still counts as a send time and sets the interval to 0.
                // scheduleNextHeartBeat then overwrites the stored interval with the environment
                // default and retries one default interval after now.
                EasySignupPrefs.putLong("last_heart_beat_time", Long.valueOf(System.currentTimeMillis()));

                HeartBeatJob.this.heartBeatInterval = 0L;
            }
            HeartBeatJob.this.scheduleNextHeartBeat();
        }

        @Override
        public void onProgress(int reqId, int errorCode, Object extra) {
        }
    };

    /**
     * Delegates to onStartCommand with no intent. Returning false reports to the scheduler that no
     * further work is pending for this job.
     */
    public boolean onStartJob(JobParameters params) {
        AppLogger.info("Job Started.", TAG);
        onStartCommand(null, 0, 0);
        return false;
    }

    public boolean onStopJob(JobParameters params) {
        AppLogger.info("Job Stopped.", TAG);
        return false;
    }

    /**
     * Requires READ_PHONE_STATE or READ_PRIVILEGED_PHONE_STATE before sending. Without either, no
     * request is made; a retry is booked one stored interval from now (default 12 h in PRD, 1 h in
     * PREPRD, none elsewhere) and the service stops.
     */
    private void checkPermissionAndStart() {
        EasySignupPrefs.init(this.context);
        if ((PermissionUtils.checkPermissions(this.context, PHONE_STATE_PERMISSION)) || (PermissionUtils.checkPermissions(this.context, PRIVILEGED_PHONE_PERMISSION))) {
            AppLogger.debug("checkPermission. PERMISSION_GRANTED ", TAG);
            sendHeartBeat();
        } else {
            AppLogger.debug("checkPermission. PERMISSION_DENIED ", TAG);
            String env = ServerEnvironment.getEnvironment();
            if (env.equals("PRD")) {
                HeartBeatTransaction.scheduleHeartBeat(this.context, System.currentTimeMillis() + EasySignupPrefs.getLong("heart_beat_interval", 43200000L));
            } else if (env.equals("PREPRD")) {
                HeartBeatTransaction.scheduleHeartBeat(this.context, System.currentTimeMillis() + EasySignupPrefs.getLong("heart_beat_interval", 3600000L));
            }
            stopSelf();
        }
    }

    protected void sendHeartBeat() {
        // Clears any recorded network error and cancels the pending job with the id that
        // scheduleHeartBeat uses, so that the end of this run books a fresh one.
        HeartBeatState.clear(this.context);
        if (Build.VERSION.SDK_INT >= 21) {
            JobScheduler mJobScheduler = (JobScheduler) getSystemService("jobscheduler");
            mJobScheduler.cancel(78102501);
        }

        // A missing SIM keeps whatever interval is held, which is -1 on a new instance and then
        // schedules nothing.
        if (!SimUtil.isSimPresent(this.context)) {
            AppLogger.debug("No Sim Present..", TAG);
            scheduleNextHeartBeat();
            return;
        }
        // When the heartbeat is not due, isHeartBeatDue has loaded the stored interval, so the
        // reschedule uses last send time plus that interval.
        if (!isHeartBeatDue()) {
            AppLogger.debug("No Heartbeat time", TAG);
            scheduleNextHeartBeat();
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(this.context)) {
            AppLogger.debug("No Network...", TAG);
            this.heartBeatInterval = -1L;
            HeartBeatState.markNetworkError(this.context);
            scheduleNextHeartBeat();
            return;
        }
        ArrayList<AliveReqInfo.AliveParam> aliveParamList = new ArrayList<>();
        String deviceUniqueId = DeviceAuthUtils.getDeviceUniqueId(this.context);
        // Without a device unique id the device is treated as unauthenticated: the interval
        // becomes -1 and nothing is rescheduled.
        if (deviceUniqueId != null) {
            AliveReqInfo.AliveParam param = new AliveReqInfo.AliveParam();
            param.setDeviceUniqueId(deviceUniqueId);
            aliveParamList.add(param);
            AppLogger.debug("Heartbeat is available.", TAG);
            AliveRequester aliveRequester = new AliveRequester();
            aliveRequester.request(130, aliveParamList, this.responseListener);
        } else {
            AppLogger.debug("Device not authenticated...", TAG);
            this.heartBeatInterval = -1L;
            scheduleNextHeartBeat();
        }
    }

    @Override
    public void onDestroy() {
        AppLogger.debug("onDestroy ", TAG);
        super.onDestroy();
    }

    /**
     * Books the next run at last send time plus stored interval, but only for a non-negative
     * interval in PRD or PREPRD; a 0 interval first resets the stored interval to the default.
     * Example: PRD, last send at T, interval 0 gives the next job at T + 43200000 (12 h). The
     * service is stopped in every case.
     */
    protected void scheduleNextHeartBeat() {
        if (this.heartBeatInterval >= 0L) {
            AppLogger.debug("heartbeat is ok", TAG);
            // If no send time was ever stored, the base is now.
            long lastTime = EasySignupPrefs.getLong("last_heart_beat_time", System.currentTimeMillis());
            String env = ServerEnvironment.getEnvironment();
            if (env.equals("PRD")) {
                if (this.heartBeatInterval == 0L) {
                    EasySignupPrefs.putLong("heart_beat_interval", Long.valueOf(43200000L));
                }
                HeartBeatTransaction.scheduleHeartBeat(this.context, lastTime + EasySignupPrefs.getLong
                        ("heart_beat_interval", 43200000L));
            } else if (env.equals("PREPRD")) {
                if (this.heartBeatInterval == 0L) {
                    EasySignupPrefs.putLong("heart_beat_interval", Long.valueOf(3600000L));
                }
                HeartBeatTransaction.scheduleHeartBeat(this.context, lastTime + EasySignupPrefs.getLong
                        ("heart_beat_interval", 3600000L));
            }
        } else {
            AppLogger.warn("heartbeat is not ok", TAG);
        }
        stopSelf();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.context = getApplicationContext();
        AppLogger.debug("SERVICE CREATED", TAG);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLogger.debug("onStartCommand", TAG);
        if (this.context == null) {
            this.context = getApplicationContext();
        }

        // The SDK is initialized only when no app context is held yet; anonymous users end the
        // start at once.
        if (AppContextHolder.getContext() == null) {
            EnhancedFeaturesInitializer.initialize(this.context);
        }

        if (CommonUtil.getBoolean("is_anonymous", Boolean.valueOf(false))) {
            stopSelf();
        } else {
            // Runtime permissions exist only from API 23, so older releases skip the check.
            if (Build.VERSION.SDK_INT >= 23)
                checkPermissionAndStart();
            else{
                sendHeartBeat();
            }
        }

        return START_NOT_STICKY;
    }

    /**
     * Returns true when no send was ever stored, when the clock is at or before the last send, or
     * when the stored interval (default 12 h, 1 h in PREPRD) has passed. When it returns false it
     * loads the stored interval into heartBeatInterval for the reschedule. Example: last = T,
     * interval 43200000, now = T + 3600000 gives false and logs 60 mins.
     */
    boolean isHeartBeatDue() {
        long offset = 43200000L;
        if ("PREPRD".equals(ServerEnvironment.getEnvironment())) {
            offset = 3600000L;
        }

        long now = System.currentTimeMillis();
        long last = EasySignupPrefs.getLong("last_heart_beat_time", 0L);
        if ((last == 0L) || (now <= last) || (now >= last + EasySignupPrefs.getLong("heart_beat_interval",
                offset))) {
            return true;
        }

        this.heartBeatInterval = EasySignupPrefs.getLong("heart_beat_interval", offset);
        long mins_ago = (now - last) / 60000L;
        AppLogger.debug("Heartbeat isn't available  for " + mins_ago + " mins.", TAG);
        return false;
    }

}
