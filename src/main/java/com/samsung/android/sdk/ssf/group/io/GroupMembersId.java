/*
 * Single id entry, used for the non_members lists in group records.
 */
package com.samsung.android.sdk.ssf.group.io;

public class GroupMembersId {

    public String id;
}
