/*
 * Holds the device id and imsi, plus an optional ccc and phone number. Each constructor sets a
 * larger set of these fields, and none of them checks for nulls.
 */
package com.samsung.android.sdk.ssf.account.io;

import com.samsung.android.sdk.ssf.common.BaseInfo;

public class ForceAuthInfo extends BaseInfo {
	protected String device_id;
	protected String imsi;
	protected String ccc;
	protected String phone_number;

	public ForceAuthInfo() {
		super();
	}

	public ForceAuthInfo(String device_id, String imsi) {
		super();
		this.device_id = device_id;
		this.imsi = imsi;
	}

	public ForceAuthInfo(String device_id, String imsi, String ccc, String phone_number) {
		// Delegates to the two-argument constructor to set device_id and imsi, then adds ccc and
		// phone_number.
		this(device_id, imsi);
		this.ccc = ccc;
		this.phone_number = phone_number;
	}
}
