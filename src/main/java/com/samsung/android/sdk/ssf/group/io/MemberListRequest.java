/*
 * Wraps a list of MemberId. The no-arg constructor leaves it null, and each setter stores the
 * reference it is given.
 */
package com.samsung.android.sdk.ssf.group.io;

import java.util.List;

public class MemberListRequest {

    public MemberListRequest() {
        this(null);
    }

    public MemberListRequest(List<MemberId> listMember) {
        members = listMember;
    }

    public List<MemberId> members;

    public void setMembersList(List<MemberId> listMember) {
        this.members = listMember;
    }

}
