/*
 * Request fields describing a group. meta_data is a String here rather than an Object, and members
 * starts as an empty list.
 */
package com.samsung.android.sdk.ssf.group.io;

import java.util.ArrayList;
import java.util.List;

public class GroupInfoRequest {
    
    public String optional_id;
    public int option;
    public String type;
    public String message;
    public String app_id;
    public String owner_id;
    public String group_name;
    public String meta_data;
    public List<MemberRequest> members = new ArrayList<MemberRequest>();
    public int sid;
}
