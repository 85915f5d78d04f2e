/*
 * One member entry for group requests, with id, optional id and permission.
 */
package com.samsung.android.sdk.ssf.group.io;

public class MemberRequest {

    public String optional_id;
    public int permission;
    public String id;
}
