/*
 * Extends c with the fields of one returned article: article id, app id, sid, name, permission
 * set, description, comment count, owner, group, push setting, creation and update times, and a
 * list of ArticleMetaCounterResponse entries. Every accessor reads or writes one protected field
 * directly. The Boolean and Long fields can be null, while the int fields default to 0 when never
 * set.
 */
package com.samsung.android.sdk.ssf.social.io;

import com.samsung.android.sdk.ssf.c;

import java.util.List;

public class ArticleInfoResponse extends c {
    protected String article_id;
    protected String app_id;
    protected int sid;
    protected String name;
    protected int permission_set_id;
    protected String description;
    protected int comment_count;
    protected String owner_id;
    protected String group_id;
    protected Boolean push_notification;
    /**
     * Boxed Long fields, read and written through accessors named CreatedTime and UpdatedTime
     * rather than after the _at field names.
     */
    protected Long created_at;
    protected Long updated_at;
    protected List<ArticleMetaCounterResponse> article_meta_counter_list;

    public String getArticleId() {
        return article_id;
    }

    public void setArticleId(String article_id) {
        this.article_id = article_id;
    }

    public String getAppId() {
        return app_id;
    }

    public void setAppId(String app_id) {
        this.app_id = app_id;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPermissionSetId() {
        return permission_set_id;
    }

    public void setPermissionSetId(int permission_set_id) {
        this.permission_set_id = permission_set_id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCommentCount() {
        return comment_count;
    }

    public void setCommentCount(int comment_count) {
        this.comment_count = comment_count;
    }

    public String getOwnerId() {
        return owner_id;
    }

    public void setOwnerId(String owner_id) {
        this.owner_id = owner_id;
    }

    public String getGroupId() {
        return group_id;
    }

    public void setGroupId(String group_id) {
        this.group_id = group_id;
    }

    public Boolean getPushNotification() {
        return push_notification;
    }

    public void setPushNotification(Boolean push_notification) {
        this.push_notification = push_notification;
    }

    /**
     * Returns created_at unchanged. Assigning a null result to a long throws NullPointerException,
     * so check for null first.
     */
    public Long getCreatedTime() {
        return created_at;
    }

    public void setCreatedTime(Long created_at) {
        this.created_at = created_at;
    }

    public Long getUpdatedTime() {
        return updated_at;
    }

    public void setUpdatedTime(Long updated_at) {
        this.updated_at = updated_at;
    }

    /**
     * Returns the stored list reference itself, so changes made through it also change this
     * object.
     */
    public List<ArticleMetaCounterResponse> getArticleMetaCounterList() {
        return article_meta_counter_list;
    }

    public void setArticleMetaCounterList(List<ArticleMetaCounterResponse> article_meta_counter_list) {
        this.article_meta_counter_list = article_meta_counter_list;
    }
}
