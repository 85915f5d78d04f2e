/*
 * Builds an auth request from device id, imsi, country code, phone number and language. It rejects
 * any null among them and normalizes the language tag. pdid is optional and is set afterwards
 * through setPdid.
 */
package com.samsung.android.sdk.ssf.account.io;

import android.text.TextUtils;

import com.samsung.android.sdk.ssf.common.BaseInfo;

public class MtAuthReqInfo extends BaseInfo {
	private String device_id;
	private String imsi;
	private String ccc;
	private String phone_number;
	private String language;
	private String pdid;

	public MtAuthReqInfo(String device_id, String imsi, String ccc, String phone_number, String language) {
		super();
		this.device_id = device_id;
		this.imsi = imsi;
		this.ccc = ccc;
		this.phone_number = phone_number;
		this.language = language;
		// The fields are assigned before this check, but the exception aborts construction, so no
		// object with a null required value is ever returned.
		if (phone_number == null || device_id == null || ccc == null || imsi == null || language == null) {
			throw new IllegalArgumentException("phone_number " + phone_number + "device ID: " + device_id + " ccc="
					+ ccc + " imsi=" + imsi + " lang=" + language);
		}

		// Replaces underscores with hyphens, so "en_US" becomes "en-US". The earlier check already
		// excludes null, so this guard only skips an empty string.
		if (!TextUtils.isEmpty(this.language)) {
			this.language = this.language.replace("_", "-");
		}

	}

	/**
	 * pdid has no getter and stays null unless this method is called.
	 */
	public void setPdid(String mPdid) {
		pdid = mPdid;

	}
}
