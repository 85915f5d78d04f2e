/*
 * Holds one comment as the social service returns it: its ids, text, owner, permission set, parent
 * link, push flag, timestamps, the ids of its child comments and the counters attached to it. Each
 * field has a plain getter and setter pair with no checks. The getters hand back the stored list
 * objects themselves, so changing a returned list changes this response. SearchSocialResponse
 * carries these objects in its comment list.
 */
package com.samsung.android.sdk.ssf.social.io;

import com.samsung.android.sdk.ssf.c;

import java.util.List;

public class CommentInfoResponse extends c {
    protected String article_id;
    protected String comment_id;
    protected String comment;
    protected String owner_id;
    protected int permission_set_id;
    protected String parent_id;
    /**
     * Boxed Boolean, so it can be null as well as true or false, and getPushNotification passes
     * that null through; unboxing it to a boolean would then throw.
     */
    protected Boolean push_notification;
    protected Long created_at;
    protected Long updated_at;
    /**
     * Holds child comments as CommentId entries rather than full CommentInfoResponse objects, and
     * stays null until set.
     */
    protected List<CommentId> children_list;
    protected List<CommentMetaCounterResponse> comment_meta_counter_list;

    public String getArticleId() {
        return article_id;
    }

    public void setArticleId(String articleId) {
        article_id = articleId;
    }

    public String getCommentId() {
        return comment_id;
    }

    public void setCommentId(String comentId) {
        this.comment_id = comentId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getOwnerId() {
        return owner_id;
    }

    public void setOwnerId(String ownerId) {
        this.owner_id = ownerId;
    }

    public int getPermissionSetId() {
        return permission_set_id;
    }

    public void setPermissionSetId(int permissionSetId) {
        this.permission_set_id = permissionSetId;
    }

    public String getParentId() {
        return parent_id;
    }

    public void setParentId(String parenId) {
        this.parent_id = parenId;
    }

    public Boolean getPushNotification() {
        return push_notification;
    }

    public void setPushNotification(Boolean pushNotification) {
        this.push_notification = pushNotification;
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

    public List<CommentId> getChildrenList() {
        return children_list;
    }

    public void setChildrenList(List<CommentId> childrenList) {
        this.children_list = childrenList;
    }

    public List<CommentMetaCounterResponse> getCommenMetaCounterList() {
        return comment_meta_counter_list;
    }

    public void setComment_meta_counter_list(
            List<CommentMetaCounterResponse> commetMetaCounterList) {
        this.comment_meta_counter_list = commetMetaCounterList;
    }

}
