/*
 * Runs on any broadcast it receives, but only while QuotaPrefs reports quota handling enabled. It
 * stores a quota and asks QuotaUtil to update it. If AuthChecker then reports the service on, it
 * schedules a one-shot alarm. That alarm starts ShareService with trigger 1010 at a random time
 * one to four hours later, and only when the SIM is ready and the polling feature flag is on.
 */
package com.samsung.android.app.simplesharing.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.samsung.android.app.simplesharing.auth.AuthChecker;
import com.samsung.android.app.simplesharing.common.Logger;
import com.samsung.android.app.simplesharing.common.QuotaPrefs;
import com.samsung.android.app.simplesharing.common.StorageConfig;
import com.samsung.android.app.simplesharing.server.QuotaUtil;
import com.samsung.android.app.simplesharing.service.ShareService;
import com.samsung.android.app.simplesharing.util.FeatureFlags;

import java.io.File;
import java.util.Random;

public class QuotaChangeReceiver extends BroadcastReceiver {
	private Context appContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Logger.debug("Triggered by action : " + action, TAG);
		appContext = context;
		if (QuotaPrefs.isEnabled()) {
			// Request to update quota preferences
			File config100g = new File(Environment.getExternalStorageDirectory(), ".rs_config_100g");
			long defaultQuota = 0L;
			// A .rs_config_100g file in the external storage root, together with the
			// pre-production server flag, overrides the default quota.
			if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_PREPRD_SERVER) && config100g.exists()) {
				Logger.debug("### RS_CONFIG_100G ", TAG);
				// The int product 100*1024*1024 = 104,857,600 fits in an int before the final long
				// factor, giving 107,374,182,400 bytes.
				defaultQuota = 100 * 1024 * 1024 * 1024L;	//100g
				QuotaPrefs.setQuota(defaultQuota);
				QuotaUtil.updateQuota(context);
			} else {
				defaultQuota = StorageConfig.getDefaultQuota();
				QuotaPrefs.setQuota(defaultQuota);
				QuotaUtil.updateQuota(context);
			}
			try {
				AuthChecker.check(appContext, new AuthChecker.AuthCallback() {
					@Override
					public void onResult(boolean isOn) {
						if (isOn) {
							schedulePollingNotification();
						} else {
							Logger.debug("LinkSharing Service off status", TAG);
						}
					}
				});
			} catch (SecurityException se) {
				Logger.error("SecurityException : No Permissions " + se, TAG);
			}

		}
	}

	private void schedulePollingNotification () {

		TelephonyManager telephonyManager = (TelephonyManager)appContext.getSystemService(Context.TELEPHONY_SERVICE);
		int st = telephonyManager.getSimState();

		Logger.debug("This is Sim state, st=" + st, TAG);

		// Only SIM_STATE_READY schedules; absent, unknown and any other state, such as a locked
		// SIM, do nothing.
		switch (st) {

			case TelephonyManager.SIM_STATE_ABSENT:
			case TelephonyManager.SIM_STATE_UNKNOWN:
				break;
			case TelephonyManager.SIM_STATE_READY:
				AlarmManager am = (AlarmManager)appContext.getSystemService(Context.ALARM_SERVICE);

				if(FeatureFlags.isEnabled(FeatureFlags.FEATURE_POLL_NOTI)) {
					Intent pollIntent = new Intent(appContext, ShareService.class);
					pollIntent.putExtra("extra_trigger", 1010);
					// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, and
					// AlarmManager.set replaces an earlier alarm for it, so at most one polling
					// alarm is pending.
					PendingIntent pi = PendingIntent.getService(appContext, 0, pollIntent, PendingIntent.FLAG_UPDATE_CURRENT);

					long nowMs = System.nanoTime();
					long offsetMs = randomOffset(nowMs);

					Logger.info(String.format("Schedule polling noti with offset %.2f sec", offsetMs / 1000.), TAG);

					// ELAPSED_REALTIME counts from boot and does not wake a sleeping device.
					am.set(AlarmManager.ELAPSED_REALTIME, offsetMs + SystemClock.elapsedRealtime(), pi);
				}
				break;
		}
	}

	/**
	 * Returns 3,600,000 plus nextInt(10,800,000), so from one hour up to just under four hours in
	 * milliseconds. For example, a draw of 1,800,000 gives 5,400,000, logged as 5400.00 sec. The
	 * caller seeds it with System.nanoTime().
	 */
	private long randomOffset(long seed) {
		long startOffsetMillis = 60 * 60 * 1000; // 1 hour
		long windowMillis = 3 * 60 * 60 * 1000; // 3 hours

		Random r = new Random(seed);
		return startOffsetMillis + r.nextInt((int)windowMillis);
	}

	private static final String TAG = "QuotaChangeReceiver";
}
