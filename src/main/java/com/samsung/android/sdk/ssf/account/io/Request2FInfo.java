/*
 * Public-field BaseEntity holding an auth code, mn, device_type_value and a request_time long;
 * TwoFAReqInfo wraps an array of these.
 */
package com.samsung.android.sdk.ssf.account.io;

import com.samsung.android.sdk.ssf.common.BaseEntity;

public class Request2FInfo extends BaseEntity {
	public String auth_code;
	public String mn;
	public String device_type_value;
	public long request_time;
}
