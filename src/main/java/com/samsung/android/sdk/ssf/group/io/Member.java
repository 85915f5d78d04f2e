package com.samsung.android.sdk.ssf.group.io;

public class Member {
    /**
     * member id
     */
    public String id;
    /**
     * optional member id
     */
    public String optional_id;
    /**
     * member permission
     */
    public int permission;
    /**
     * member status
     */
    public int status;
}
