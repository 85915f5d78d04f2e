/*
 * Holds a member list and a message. The no-arg constructor delegates with null, so members stays
 * null until set.
 */
package com.samsung.android.sdk.ssf.group.io;

import java.util.List;

public class GroupListRequest {

    public GroupListRequest() {
        this(null);
    }

    public GroupListRequest(List<MemberRequest> listMember) {
        members = listMember;
    }

    /**
     * Protected, so code outside the package sets it only through a constructor or setMembersList.
     */
    protected List<MemberRequest> members;
    public String message;

    public void setMembersList(List<MemberRequest> listMember) {
        this.members = listMember;
    }
}
