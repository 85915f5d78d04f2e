/*
 * Holds a single public msisdn string.
 */
package com.samsung.android.sdk.ssf.account.io;

public class ForceAuthResponse {
	public String msisdn;
}
