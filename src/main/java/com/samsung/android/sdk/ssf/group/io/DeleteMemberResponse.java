/*
 * Carries a group count and the ids of deleted groups as MemberId entries.
 */
package com.samsung.android.sdk.ssf.group.io;

import com.samsung.android.sdk.ssf.c;

import java.util.ArrayList;

public class DeleteMemberResponse extends c {

    public int groups_count;
    public ArrayList<MemberId> deleted_groups;
}
