/*
 * Wraps a UserInfo array under list; the constructor and setUsersList store the reference as
 * given. toString prints each UserInfo through Arrays.toString, or null when no array is set.
 */
package com.samsung.android.sdk.ssf.account.io;

import java.util.Arrays;

public class UsersResponse {

	private UserInfo[] list;

	public UsersResponse() {
	}

	public UsersResponse(UserInfo[] user) {
		this.list = user;
	}

	public UserInfo[] getUsersList() {
		return list;
	}

	public void setUsersList(UserInfo[] user) {
		this.list = user;
	}

	@Override
	public String toString() {
		return "UsersResponse [list=" + Arrays.toString(list) + "]";
	}
	
}
