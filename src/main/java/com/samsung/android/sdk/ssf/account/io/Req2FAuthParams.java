/*
 * Builds a two-factor auth request. The constructor rejects a null device_id, imsi or
 * receiver_info, stores push_info and the language, and normalizes the language tag. pdid is set
 * afterwards through setPdid, and mn comes from Build.MODEL.
 */
package com.samsung.android.sdk.ssf.account.io;

import android.os.Build;
import android.text.TextUtils;

import com.samsung.android.sdk.ssf.common.BaseInfo;

import java.util.Arrays;

public class Req2FAuthParams extends BaseInfo {

	private String device_id;
	private String imsi;
	private PushInfo[] push_info;
	private String language;
	/**
	 * Taken from the running device's model when the object is created.
	 */
	private String mn = Build.MODEL;
	private ReceiverInfo[] receiver_info;
	private String pdid;

	public Req2FAuthParams(String device_id, String imsi, PushInfo[] push_info, ReceiverInfo[] receiver_info,
			String lang) {
		super();

		// push_info and lang are not checked and may be null. Arrays.toString prints "null" for a
		// null receiver_info in the message.
		if (null == device_id || null == imsi || null == receiver_info) {
			throw new IllegalArgumentException(" values passed cannot be null.. deviceId= " + device_id + " imsi= "
					+ imsi + " receive_info=" + Arrays.toString(receiver_info));
		}

		this.device_id = device_id;
		this.imsi = imsi;
		this.push_info = push_info;
		this.receiver_info = receiver_info;
		this.language = lang;

		// A null or empty language is stored as is; otherwise "en_GB" becomes "en-GB".
		if (!TextUtils.isEmpty(this.language)) {
			this.language = this.language.replace("_", "-");
		}

	}

	/**
	 * pdid stays null unless this method is called.
	 */
	public void setPdid(String mPdid) {
		pdid = mPdid;

	}

}
