package com.samsung.android.sdk.ssf.account.io;

import java.util.ArrayList;

/**
 * Represents the Get-User V2 REST API response.
 * 
 * 
 */
public class GetUserV2Response {

	/**
	 * User info list 
	 */
	public ArrayList<UserInfoV2> user_info;
}
