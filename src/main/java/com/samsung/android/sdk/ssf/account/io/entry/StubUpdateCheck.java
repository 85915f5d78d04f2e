/*
 * Entry of String fields with a result code, a message, an appId, and a version code and name for
 * one app.
 */
package com.samsung.android.sdk.ssf.account.io.entry;

public class StubUpdateCheck extends Entry{

	public String resultCode;
	public String resultMsg;
	public String appId;
	public String versionCode;
	public String versionName;

}
