/*
 * Records one member's entry in a comment counter's member list: the member id, the value held for
 * that member and when it was last updated; updated_at is a primitive long, so an unset time reads
 * as 0.
 */
package com.samsung.android.sdk.ssf.social.io;

public class MemberDetails {
    protected String member_id;
    protected int value;
    protected long updated_at;

    public String getMemberId() {
        return member_id;
    }

    public void setMemberId(String member_id) {
        this.member_id = member_id;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public long getUpdatedTime() {
        return updated_at;
    }

    public void setUpdatedTime(long updated_at) {
        this.updated_at = updated_at;
    }
}
