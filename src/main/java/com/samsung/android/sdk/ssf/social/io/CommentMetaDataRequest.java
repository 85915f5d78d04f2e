/*
 * Carries one string key and value to be stored against the comment named by comment_id; it is a
 * plain holder whose setters accept any value, null included.
 */
package com.samsung.android.sdk.ssf.social.io;

public class CommentMetaDataRequest {
    protected String comment_id;
    protected String meta_key;
    protected String value;

    public String getCommentId() {
        return comment_id;
    }

    public void setCommentId(String comment_id) {
        this.comment_id = comment_id;
    }

    public String getMetaKey() {
        return meta_key;
    }

    public void setMetaKey(String meta_key) {
        this.meta_key = meta_key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
