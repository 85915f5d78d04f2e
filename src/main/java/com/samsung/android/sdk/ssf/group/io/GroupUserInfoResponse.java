/*
 * Holds one id and its groups. groups starts empty, and groups_count is a separate field that is
 * not computed from the list.
 */
package com.samsung.android.sdk.ssf.group.io;

import java.util.ArrayList;
import java.util.List;

public class GroupUserInfoResponse {

    /**
     * group id
     */
    public String id;
    /**
     * the number of groups  
     */
    public int groups_count;
    public List<GroupUserInfoDetails> groups = new ArrayList<GroupUserInfoDetails>();
}
