/*
 * Carries a numeric result code and its message text, and each one has a getter.
 */
package com.samsung.android.sdk.ssf.account.io;

public class ErrorResponse {
	public long rcode;
	public String rmsg;

	public long getRcode() {
		return rcode;
	}

	public String getRmsg() {
		return rmsg;
	}

}
