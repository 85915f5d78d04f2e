/*
 * Carries a group count and the group details list, which starts empty.
 */
package com.samsung.android.sdk.ssf.group.io;

import java.util.ArrayList;
import java.util.List;

public class GroupInfoResponse {
	
	public int groups_count;
	public List<GroupInfoDetails> groups = new ArrayList<GroupInfoDetails>();
}
