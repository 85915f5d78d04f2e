/*
 * Carries a member count and per-member group listings. all_groups starts as an empty list, not
 * null.
 */
package com.samsung.android.sdk.ssf.group.io;

import java.util.ArrayList;
import java.util.List;

public class GroupGuidInfoResponse {

    public int members_count;
    public List<GroupUserInfoResponse> all_groups = new ArrayList<GroupUserInfoResponse>();
}
