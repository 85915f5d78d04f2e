package com.samsung.android.sdk.ssf.account.io;

/**
 * 
 * Represents package/APP related information
 * 
 * 
 */
public class PackageInfo {

	/**
	 * Indicates the APP uniqueness based on PACKAGE name of APP.
	 */
	public String appid;
	/**
	 * Indicates the package Version name.
	 */
	public String pv;
	/**
	 * Indicates the package Version code.
	 */
	public String vc;
	/**
	 * Indicates OS information
	 */
	public String os;
	/**
	 * Indicates the OS version
	 */
	public String ov;

	/**
	 * Constructor which construct the pkg information from the given values.
	 * 
	 * @param appid
	 * @param pv
	 * @param vc
	 * @param os
	 * @param ov
	 */
	public PackageInfo(String appid, String pv, String vc, String os, String ov) {
		this.appid = appid;
		this.pv = pv;
		this.vc = vc;
		this.os = os;
		this.ov = ov;
	}

	@Override
	public String toString() {
		return "PackageInfo [appID: " + appid + " version: " + pv + " version code: " + vc + " os: " + os
				+ " OS Version: " + ov + " ]";
	}
}
