/*
 * Fields for denying a join request. Each one starts null until set.
 */
package com.samsung.android.sdk.ssf.group.io;

public class DenyJoinGroupRequest {

    public String member_id = null;
    public String requester_id = null;
    public String message = null;
}
