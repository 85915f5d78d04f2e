/*
 * Describes one counter on a comment as the service returns it: its comment id and key, its
 * current value, the only-once flag, the members recorded against it and its timestamps.
 */
package com.samsung.android.sdk.ssf.social.io;

import com.samsung.android.sdk.ssf.c;

import java.util.List;

public class CommentMetaCounterResponse extends c {
    protected String comment_id;
    protected String meta_key;
    protected boolean only_once;
    protected int value;
    /**
     * Each MemberDetails entry pairs a member id with that member's own value and update time; the
     * list is stored and returned as the same reference.
     */
    protected List<MemberDetails> member_list;
    protected Long created_at;
    /**
     * Boxed Long timestamps may be null, unlike MemberDetails.updated_at, which is a primitive
     * long and defaults to 0.
     */
    protected Long updated_at;

    public String getCommentId() {
        return comment_id;
    }

    public void setCommentId(String commentId) {
        this.comment_id = commentId;
    }

    public List<MemberDetails> getMemberList() {
        return member_list;
    }

    public void setMemberList(List<MemberDetails> memberList) {
        this.member_list = memberList;
    }

    public Long getCreatedTime() {
        return created_at;
    }

    public void setCreatedTime(Long createdTime) {
        this.created_at = createdTime;
    }

    public Long getUpdatedTime() {
        return updated_at;
    }

    public void setUpdatedTime(Long updatedTime) {
        this.updated_at = updatedTime;
    }

    public boolean isOnlyOnce() {
        return only_once;
    }

    public void setOnlyOnce(boolean onlyOnce) {
        this.only_once = onlyOnce;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getMetaKey() {
        return meta_key;
    }

    public void setMetaKey(String metaKey) {
        meta_key = metaKey;
    }
}
