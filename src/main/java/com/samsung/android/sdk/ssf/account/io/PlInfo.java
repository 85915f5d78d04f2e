/*
 * Holds a package name, version name and version code. These fields have getters only, so they are
 * never set by this class.
 */
package com.samsung.android.sdk.ssf.account.io;

public class PlInfo {
	private String pn;
	private String pv;
	private String vc;

	public PlInfo() {
		

	}

	public String getPn() {
		return pn;
	}

	public String getPv() {
		return pv;
	}

	public String getVc() {
		return vc;
	}

}
