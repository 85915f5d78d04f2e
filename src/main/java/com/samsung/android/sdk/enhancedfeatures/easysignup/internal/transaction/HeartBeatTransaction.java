/*
 * Sends the same device heartbeat as HeartBeatJob from a started service, and owns the static
 * scheduling that both classes use. onStartCommand initializes the SDK, stops on a failed init or
 * for anonymous users, checks phone-state permission on API 23+ and runs sendHeartBeat.
 * sendHeartBeat either posts an alive request with the device unique id or jumps to
 * scheduleNextHeartBeat. The response listener records the send time, the interval and the account
 * expiry in EasySignupPrefs before rescheduling. scheduleHeartBeat takes an absolute wall-clock
 * time and books HeartBeatJob under job id 78102501 on API 21+, or an RTC_WAKEUP alarm broadcast
 * on older releases; cancelHeartBeat removes whichever of these applies.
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
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.AppLogger;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EasySignupPrefs;
import com.samsung.android.sdk.enhancedfeatures.internal.DeviceAuthUtils;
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

public class HeartBeatTransaction extends Service {
    private static final String TAG = HeartBeatTransaction.class.getSimpleName();
    private static final String[] PHONE_STATE_PERMISSION = { "android.permission.READ_PHONE_STATE" };
    private static final String[] PRIVILEGED_PHONE_PERMISSION = { "android.permission.READ_PRIVILEGED_PHONE_STATE" };

    /**
     * Shared outcome of a run: -1 stops rescheduling, 0 selects the environment default, and a
     * positive value is the server interval in milliseconds.
     */
    private long heartBeatInterval = -1L;
    private Context context = null;
    /**
     * Every branch of this listener ends in scheduleNextHeartBeat, which stops the service.
     */
    private SsfListener responseListener = new SsfListener() {
        @Override
        public void onResponse(int reqId, Object response, SsfResult abstractServerResponseInfo, Object extra) {
            // The one-hour expiry default is kept only in PREPRD when the server sends no expiry.
            long expiredOffset = 3600000L;
            if (200 == abstractServerResponseInfo.httpStatusCode) {
                long heartBeatTime = System.currentTimeMillis();
                AppLogger.debug("HeartBeat sent at : " + heartBeatTime, HeartBeatTransaction.TAG);
                EasySignupPrefs.putLong("last_heart_beat_time", Long.valueOf(heartBeatTime));
                AliveResponse resp = (AliveResponse) response;
                // A zero or negative server interval is not stored and becomes 0, so the default
                // interval is saved later.
                HeartBeatTransaction.this.heartBeatInterval = resp.getInterval();
                if (HeartBeatTransaction.this.heartBeatInterval > 0L) {
                    EasySignupPrefs.putLong("heart_beat_interval", Long.valueOf(HeartBeatTransaction
                            .this
                            .heartBeatInterval));
                } else {
                    HeartBeatTransaction.this.heartBeatInterval = 0L;
                }
                AppLogger.debug("resp.interval = " + resp.getInterval() + ", resp.dormant = " + resp.getDormant()
                        + ", resp.expired = " +
                        resp.getExpired(), HeartBeatTransaction.TAG);

                long dormant = resp.getDormant();
                // Without a server dormant period, PRD uses 48 h and PREPRD one hour; any other
                // environment keeps 0.
                if (dormant == 0L) {
                    String env = ServerEnvironment.getEnvironment();
                    if (env.equals("PRD")) {
                        dormant = 172800000L;
                    } else if (env.equals("PREPRD")) {
                        dormant = 3600000L;
                    }
                }

                long expired = resp.getExpired();
                // Without a server expiry, PRD uses 8640000000 ms (100 days), PREPRD keeps one
                // hour and others use 0. Example in PREPRD with both values 0: expiry = now + 1 h
                // + 1 h.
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
                // Result code 11003 follows the no-network path: the interval is set to -1, so
                // nothing is rescheduled, and a network error is recorded.
                AppLogger.info("Network error...", HeartBeatTransaction.TAG);
                HeartBeatTransaction.this.heartBeatInterval = -1L;
                HeartBeatState.markNetworkError(HeartBeatTransaction.this.context);
            } else {
                // Other failures record now as the send time with interval 0, which replaces the
                // stored interval with the default for the retry.
                EasySignupPrefs.putLong("last_heart_beat_time", Long.valueOf(System.currentTimeMillis()));

                HeartBeatTransaction.this.heartBeatInterval = 0L;
            }
            HeartBeatTransaction.this.scheduleNextHeartBeat();
        }

        @Override
        public void onProgress(int reqId, int errorCode, Object extra) {
        }
    };

    /**
     * Without either phone-state permission nothing is sent. A retry is booked from now plus the
     * stored interval (default 12 h in PRD, 1 h in PREPRD, none elsewhere) before the service
     * stops.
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
                scheduleHeartBeat(this.context, System.currentTimeMillis() + EasySignupPrefs.getLong("heart_beat_interval", 43200000L));
            } else if (env.equals("PREPRD")) {
                scheduleHeartBeat(this.context, System.currentTimeMillis() + EasySignupPrefs.getLong("heart_beat_interval", 3600000L));
            }
            stopSelf();
        }
    }

    protected void sendHeartBeat() {
        // Cancels any pending HeartBeatJob, so only the job booked at the end of this run remains.
        HeartBeatState.clear(this.context);
        if (Build.VERSION.SDK_INT >= 21) {
            JobScheduler mJobScheduler = (JobScheduler) getSystemService("jobscheduler");
            mJobScheduler.cancel(78102501);
        }

        // No SIM keeps the current interval, which is -1 on a new instance and so schedules
        // nothing.
        if (!SimUtil.isSimPresent(this.context)) {
            AppLogger.debug("No Sim Present..", TAG);
            scheduleNextHeartBeat();
            return;
        }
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
        // A null device unique id means the device is not authenticated; the interval is set to -1
        // and no reschedule happens.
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

    /**
     * Returns no binder, so the service is used only through start requests.
     */
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        AppLogger.debug("onDestroy", TAG);
        super.onDestroy();
    }

    /**
     * Books the next run at last send time plus stored interval, but only for a non-negative
     * interval in PRD or PREPRD; a 0 interval first stores the default (12 h or 1 h). Example:
     * PREPRD, last at T, interval 0 gives T + 3600000. The service is stopped in every case.
     */
    protected void scheduleNextHeartBeat() {
        if (this.heartBeatInterval >= 0L) {
            AppLogger.debug("heartbeat is ok", TAG);
            // With no stored send time, the next run is counted from now.
            long lastTime = EasySignupPrefs.getLong("last_heart_beat_time", System.currentTimeMillis());
            String env = ServerEnvironment.getEnvironment();
            if (env.equals("PRD")) {
                if (this.heartBeatInterval == 0L) {
                    EasySignupPrefs.putLong("heart_beat_interval", Long.valueOf(43200000L));
                }
                scheduleHeartBeat(this.context, lastTime + EasySignupPrefs.getLong("heart_beat_interval",
                        43200000L));
            } else if (env.equals("PREPRD")) {
                if (this.heartBeatInterval == 0L) {
                    EasySignupPrefs.putLong("heart_beat_interval", Long.valueOf(3600000L));
                }
                scheduleHeartBeat(this.context, lastTime + EasySignupPrefs.getLong("heart_beat_interval",
                        3600000L));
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

        // Unlike HeartBeatJob, initialization runs on every start, and a null result stops the
        // service without sending.
        if (EnhancedFeaturesInitializer.initialize(this.context) == null) {
            stopSelf();
        } else if (CommonUtil.getBoolean("is_anonymous", Boolean.valueOf(false))) {
            stopSelf();
        } else {
            // Runtime permissions exist only from API 23, so older releases send directly.
            if (Build.VERSION.SDK_INT >= 23)
                checkPermissionAndStart();
            else{
                sendHeartBeat();
            }
        }

        return START_NOT_STICKY;
    }

    /**
     * delay is an absolute wall-clock time in milliseconds, not a duration; callers pass a send
     * time, or now, plus an interval.
     */
    public static void scheduleHeartBeat(Context context, long delay) {
        if (context == null) {
            AppLogger.warn("context is null!!", TAG);
        } else {
            if (Build.VERSION.SDK_INT >= 21) {
                JobScheduler mJobScheduler = (JobScheduler) context.getSystemService("jobscheduler");
                // Converted into a latency from now, and a time already passed becomes 1 s; for
                // example, delay = now - 5000 gives a latency of 1000. Minimum latency and
                // override deadline are equal, so the job is due at that point even if the network
                // constraint is unmet. Scheduling the same id again replaces the earlier job, and
                // setPersisted keeps it across reboots.
                long leastLatency = delay - System.currentTimeMillis();
                if (leastLatency < 0L) {
                    leastLatency = 1000L;
                }

                ComponentName mServiceComponent = new ComponentName(context.getPackageName(), HeartBeatJob.class.getName());
                JobInfo.Builder builder = new JobInfo.Builder(78102501, mServiceComponent);
                builder.setPersisted(true);
                builder.setMinimumLatency(leastLatency);
                builder.setOverrideDeadline(leastLatency);
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                int result = mJobScheduler.schedule(builder.build());
                AppLogger.info("Heart beat Job scheduled.." + result, TAG);

            } else {
                // Before API 21 any earlier alarm is cancelled first, and a new one is set only
                // for an authenticated device, firing at the absolute time delay.
                cancelHeartBeat(context);

                AppLogger.debug("registerAlarm - time = " + delay, TAG);
                if (DeviceAuthUtils.isAuthenticated(context)) {
                    AlarmManager alamManager = (AlarmManager) context.getSystemService("alarm");
                    alamManager.set(AlarmManager.RTC_WAKEUP, delay, createHeartBeatIntent(context));
                }
            }
        }
    }

    /**
     * Uses the same job id, or the same intent, as scheduleHeartBeat, so the pending entry matches
     * and is removed.
     */
    public static void cancelHeartBeat(Context context) {
        AppLogger.debug("cancel", TAG);
        if (Build.VERSION.SDK_INT >= 21) {
            JobScheduler mJobScheduler = (JobScheduler) context.getSystemService("jobscheduler");
            mJobScheduler.cancel(78102501);

        } else {
            AlarmManager alamManager = (AlarmManager) context.getSystemService("alarm");
            alamManager.cancel(createHeartBeatIntent(context));
        }

    }

    /**
     * Builds an equal broadcast PendingIntent on every call, so the one passed to cancel matches
     * the one that was set; the intent is limited to this app's package.
     */
    private static PendingIntent createHeartBeatIntent(Context context) {
        Intent intent = new Intent("com.samsung.android.sdk.enhancedfeatures.easysignup.ACTION_HEART_BEAT");
        intent.setFlags(32);
        intent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    /**
     * Due when no send was ever stored, when the clock is at or before the last send, or once the
     * stored interval (default 12 h, 1 h in PREPRD) has elapsed. Otherwise it loads the stored
     * interval into heartBeatInterval for the reschedule and returns false. Example: last = T,
     * interval 3600000, now = T + 1800000 gives false and logs 30 mins.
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
