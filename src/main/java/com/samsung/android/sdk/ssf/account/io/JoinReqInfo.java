/*
 * Builds the join request. One of two constructors sets the required identity and settings, and
 * optional setters then add the package, push muid, csc, sa_duid and guid. The six-argument
 * constructor first runs the two-argument one, so the deviceId and imsi null check always happens
 * before lang and pushInfo are checked.
 */
package com.samsung.android.sdk.ssf.account.io;

import android.os.Build;

import java.util.Arrays;

/**
 * Holds the request parameters for the USER-JOIN request.
 * 
 */
public class JoinReqInfo {

	public JoinReqInfo() {

	}

	/**
	 * Throws IllegalArgumentException before any field is assigned if either deviceId or imsi is
	 * null. The message includes both values.
	 */
	public JoinReqInfo(String deviceId, String imsi) {
		if (null == deviceId || null == imsi) {
			throw new IllegalArgumentException(" values passed cannot be null.. deviceId= " + deviceId + " imsi= "
					+ imsi);
		}
		this.device_id = deviceId;
		this.imsi = imsi;
	}

	public JoinReqInfo(String deviceId, String imsi, String lang, PushInfo[] pushInfo, int[] sids, String uDeviceId) {
		this(deviceId, imsi);
		// deviceId and imsi have already been checked by the delegated constructor, so this check
		// can fail only on lang or pushInfo. sids and uDeviceId may be null.
		if (null == deviceId || null == imsi || null == lang || null == pushInfo) {
			throw new IllegalArgumentException(" values passed cannot be null.. deviceId= " + deviceId + " imsi= "
					+ imsi + " lang=" + lang + " pushInfo=" + Arrays.toString(pushInfo));
		}
		this.language = lang;
		this.push_info = pushInfo;
		// model_number comes from the running device's Build.MODEL, not from any parameter.
		this.model_number = Build.MODEL;
		this.sids = sids;
		this.unique_device_id = uDeviceId;
	}

	public void setPkg(PackageInfo pkg) {
		this.pkg = pkg;
	}

	protected String device_id;
	protected String imsi;
	protected int[] sids;
	protected String language;
	protected String model_number;
	protected PushInfo[] push_info;
	protected PackageInfo pkg;
	protected String unique_device_id;
	/**
	 * push_muid stays 0 unless setPush_muid is called.
	 */
	protected int push_muid;
	protected String csc;
	protected String sa_duid;
	protected String guid;

	public void setPush_muid(int push_muid) {
		this.push_muid = push_muid;
	}

	public void setCsc(String csc) {
		this.csc = csc;
	}

	public void setSaDuid(String sa_duid) {
		this.sa_duid = sa_duid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}
}
