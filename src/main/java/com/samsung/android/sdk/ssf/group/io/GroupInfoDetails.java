/*
 * Detailed group record used in GroupInfoResponse, adding non_members ids. meta_data is an untyped
 * Object, so readers must cast it.
 */
package com.samsung.android.sdk.ssf.group.io;

import java.util.ArrayList;

public class GroupInfoDetails {
	
	public String id;
	public int option;
    public Long created_at;
    public String type;
    public String app_id;
    public int sid;
    public String owner_id;
    public int members_count;
    public ArrayList<GroupMembersId> non_members;
    public Object meta_data;
    public String group_name;
}
