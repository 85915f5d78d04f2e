package com.samsung.android.sdk.ssf.group.io;

public class GroupUserInfoDetails {

    /** 
     * group id
     */
    public String id;
    /**
     * registration time for a group
     */
    public Long created_at;
    /**
     * application id of a group
     */
    public String app_id;
    /**
     * group type
     */
    public String type;
    /**
     * group option
     */
    public int option;
    /**
     * sid of a group
     */
    public int sid;
    /**
     * the number of group members  
     */
    public int members_count;
    /**
     * owner id of a group creator
     */
    public String owner_id;
    /**
     * meta_data of a group
     */
    public Object meta_data;
    /**
     * group name
     */
    public String group_name;
    
    public int status;
    
}
