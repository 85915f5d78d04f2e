/*
 * One push entry naming a requester, group, message and request time. requested_at is a boxed
 * Long, so it may be null.
 */
package com.samsung.android.sdk.ssf.group.io;

/**
 * 
 * Request & Response Model
 *
 */
public class PushInfo {
    public String id;
    public String push_type;
    public String optional_id;
    public String message;
    public Long requested_at;
    public String requester_id;
    public String group_name;
    public int device_2fa;
}
