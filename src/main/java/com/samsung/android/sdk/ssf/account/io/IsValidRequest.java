/*
 * Holds the four string parameters of a validity check, set only by the constructor and read back
 * only through toString.
 */
package com.samsung.android.sdk.ssf.account.io;

public class IsValidRequest {
	private String msisdn;
	private String sid;
	private String exc_child_yn;
	private String exc_pkg_yn;

	public IsValidRequest(String msisdn, String sid, String exc_child_yn, String exc_pkg_yn) {
		super();
		this.msisdn = msisdn;
		this.sid = sid;
		this.exc_child_yn = exc_child_yn;
		this.exc_pkg_yn = exc_pkg_yn;
	}

	@Override
	public String toString() {
		// Each value is wrapped in single quotes, so a null sid prints as sid='null'.
		return "IsValidRequest{" +
				"msisdn='" + msisdn + '\'' +
				", sid='" + sid + '\'' +
				", exc_child_yn='" + exc_child_yn + '\'' +
				", exc_pkg_yn='" + exc_pkg_yn + '\'' +
				'}';
	}

}
