package com.samsung.android.sdk.ssf.group.io;

import java.util.List;

public class GroupMemberResponse {
    
    public int count;
    /** 
     * group id
     */
    public String id;
    /** 
     * the members of the group
     */
    public List<Member> members;
    /** 
     * the current page offset
     */
    public int offset;
    /** 
     * Total number of members in a group.
     */
    public int total;
    public int pages_remain;
    public int display;


    public Member member;
}
