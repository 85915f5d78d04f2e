/*
 * Holds a count and the list of notices. notices starts as an empty ArrayList, so it is non-null
 * unless reassigned.
 */
package com.samsung.android.sdk.ssf.account.io;

import java.util.ArrayList;
import java.util.List;

public class NoticeResponse {
	
	public int count;
	public List<NoticeInfo> notices =  new ArrayList<NoticeInfo>();
	
	
}
