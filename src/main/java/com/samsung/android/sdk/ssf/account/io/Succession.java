/*
 * Holds a ccc and a phone_number string that are set once in the constructor, with getters and no
 * setters.
 */
package com.samsung.android.sdk.ssf.account.io;

public class Succession {

	private String ccc;
	private String phone_number;
	
	public Succession(String ccc, String phone_number) {
		// Either value being null throws IllegalArgumentException, and its message shows both
		// values; empty strings are accepted.
		if (ccc == null || phone_number == null) {
			throw new IllegalArgumentException(" values passed cannot be null.. ccc= "+ccc +" phone_number= "+ phone_number);
		}
		this.ccc = ccc;
		this.phone_number = phone_number;
	}
	
	public String getCcc() {
		return ccc;
	}

	public String getPhone_number() {
		return phone_number;
	}
}
