/*
 * Carries a group id, a count and the ids listed as non-members.
 */
package com.samsung.android.sdk.ssf.group.io;

import java.util.ArrayList;

public class GroupAddResponse {

    public String id;
    public int count;
    public ArrayList<GroupMembersId> non_members;
}
