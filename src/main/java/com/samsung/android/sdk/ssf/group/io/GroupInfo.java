package com.samsung.android.sdk.ssf.group.io;

public class GroupInfo {
    /** 
     * group id
     */
    public String id;
    /** 
     * group option
     */
    public int option;
    /** 
     * registration time for a group
     */
    public Long created_at;
    /**
     * The type of the group.
     */
    public String type;
    /** 
     * message for a group
     */
    public String message;
    /** 
     * application id of a group
     */
    public String app_id;
    /**
     * sid of a group
     */
    public int sid;
    /**
     * owner id of a group creator
     */
    public String owner_id;
    /** 
     * the number of group members  
     */
    public int members_count;
    /**
     * meta_data of a group
     */
    public Object meta_data;
    /**
     * group name
     */
    public String group_name;
}
