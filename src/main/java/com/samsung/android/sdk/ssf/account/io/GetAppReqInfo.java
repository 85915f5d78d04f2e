/*
 * Pairs an msisdn with an array of app ids, both stored as given.
 */
package com.samsung.android.sdk.ssf.account.io;

public class GetAppReqInfo {

	public GetAppReqInfo(String msisdn, String[] apps) {
		this.msisdn = msisdn;
		this.apps = apps;
	}

	public String msisdn;
	public String[] apps;

}
