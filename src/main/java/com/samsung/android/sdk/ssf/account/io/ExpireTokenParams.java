/*
 * Pairs a duid with a token. Both are set only through the constructor, and neither has a getter.
 */
package com.samsung.android.sdk.ssf.account.io;

public class ExpireTokenParams {

	protected String duid;
	protected String token;
	
	public ExpireTokenParams(String duid, String token) {
		this.duid = duid;
		this.token = token;
	}

}
