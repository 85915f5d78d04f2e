/*
 * Holds the public fields of a two-factor auth result push message.
 */
package com.samsung.android.sdk.ssf.account.io;

public class MT2FAuthResultPush {
	public String push_type;
	public String auth_type;
	public String auth_device;
	public int auth_result;
	public String device_type;
}
