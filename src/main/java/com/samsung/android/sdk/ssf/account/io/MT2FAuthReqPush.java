/*
 * Holds the public fields of a two-factor auth request push message, stored as received.
 */
package com.samsung.android.sdk.ssf.account.io;

public class MT2FAuthReqPush {
	public String push_type;
	public String auth_type;
	public String auth_code;
	public String mn;
	public String device_type;
	public String appid;
	public int number_conflict;
	public int auth_status;
}
