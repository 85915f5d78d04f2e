/*
 * Carries one child device's status as a value object: a duid, a device index, a device type
 * string and that device's service conditions. The public constructor sets every field at once.
 * There are getters but no setters, so the values stay as constructed.
 */
package com.samsung.android.sdk.ssf.account.io;

import com.samsung.android.sdk.ssf.common.BaseInfo;

import java.util.Arrays;

public class ChildCondition extends BaseInfo {
	protected String duid;
	protected int device_idx;
	protected ServiceCondition[] svc;
	protected String device_type_value;

	/**
	 * The protected no-argument constructor leaves every field at its default: null for duid, svc
	 * and device_type_value, and 0 for device_idx.
	 */
	protected ChildCondition() {

	}

	public ChildCondition(String duid, int device_idx, ServiceCondition[] svc, String device_type_value) {
		this.duid = duid;
		this.device_idx = device_idx;
		this.svc = svc;
		this.device_type_value = device_type_value;
	}

	public String getDuid() {
		return duid;
	}

	public int getDeviceIdx() {
		return device_idx;
	}

	public ServiceCondition[] getSvc() {
		return svc;
	}

	public String getDeviceTypeValue() {
		return device_type_value;
	}

	@Override
	public String toString() {

		// Arrays.toString prints each ServiceCondition through its own toString, and prints "null"
		// when svc is null.
		return "Child [duid=" + duid + ", device_idx=" + device_idx + ", svc = " + Arrays.toString(svc)
				+ ", device_type_value=" + device_type_value + " ]";
	}
}
