/*
 * Carries the values for a comment on an article: the article id, comment text, permission set,
 * optional parent id, push flag, and attached MetaData and MetaCounter objects. Each accessor
 * reads or writes one protected field with no checks.
 */
package com.samsung.android.sdk.ssf.social.io;

public class CommentInfoRequest {
    protected String article_id;
    protected String comment;
    protected int permission_set_id;
    protected String parent_id;
    /**
     * A primitive boolean, unlike the Boolean in ArticleInfoRequest, so it cannot be left unset
     * and defaults to false.
     */
    protected boolean push_notification;
    protected MetaData meta_data;
    protected MetaCounter meta_counter;

    public String getArticleId() {
        return article_id;
    }

    public void setArticleId(String article_id) {
        this.article_id = article_id;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getPermissionSetId() {
        return permission_set_id;
    }

    public void setPermissionSetId(int permission_set_id) {
        this.permission_set_id = permission_set_id;
    }

    /**
     * Stays null unless set; nothing here ties the parent id to article_id.
     */
    public String getParentId() {
        return parent_id;
    }

    public void setParentId(String parent_id) {
        this.parent_id = parent_id;
    }

    public boolean getPushNotification() {
        return push_notification;
    }

    public void setPushNotification(boolean push_notification) {
        this.push_notification = push_notification;
    }

    public MetaData getMetaData() {
        return meta_data;
    }

    public void setMetaData(MetaData meta_data) {
        this.meta_data = meta_data;
    }

    public MetaCounter getMetaCounter() {
        return meta_counter;
    }

    public void setMetaCounter(MetaCounter meta_counter) {
        this.meta_counter = meta_counter;
    }
}
