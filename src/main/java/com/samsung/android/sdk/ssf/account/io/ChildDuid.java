/*
 * Holds one duid string that can be read through getDuid; the class offers no way to set it.
 */
package com.samsung.android.sdk.ssf.account.io;

public class ChildDuid {
	protected String duid;

	public String getDuid() {
		return duid;
	}

}
