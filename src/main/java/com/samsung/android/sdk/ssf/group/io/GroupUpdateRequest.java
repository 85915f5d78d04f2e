/*
 * Group fields that can be sent when updating a group.
 */
package com.samsung.android.sdk.ssf.group.io;

public class GroupUpdateRequest {

    public int option;
    public String owner_id;
    public String group_name;
    public String meta_data;
    public String app_id;
}
