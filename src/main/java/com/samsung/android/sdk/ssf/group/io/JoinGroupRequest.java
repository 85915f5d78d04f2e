/*
 * Fields for asking to join a group. All of them start null.
 */
package com.samsung.android.sdk.ssf.group.io;

public class JoinGroupRequest {
    
    public String optional_id;
    public String type;
    public String message;
    public String requester_id;
    public String member_id;
}
