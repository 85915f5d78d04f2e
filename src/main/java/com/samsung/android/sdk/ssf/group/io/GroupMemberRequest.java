package com.samsung.android.sdk.ssf.group.io;

public class GroupMemberRequest {
    
    /**
     * member's type
     */
    public String type;
    
    /** 
     * member id
     */
    public String member_id;
}
