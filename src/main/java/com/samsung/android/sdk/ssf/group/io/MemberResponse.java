package com.samsung.android.sdk.ssf.group.io;

import com.samsung.android.sdk.ssf.c;

public class MemberResponse extends c {
    
    /**
     * the user's duid
     */
    public String duid;
    
    /**
     * the groups count
     */
    public int groups_count;
}
