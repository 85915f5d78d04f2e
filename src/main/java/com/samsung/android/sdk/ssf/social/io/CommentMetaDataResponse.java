/*
 * Returns one key and string value stored on a comment, with the comment id and a creation time
 * but, unlike the counter responses, no update time.
 */
package com.samsung.android.sdk.ssf.social.io;

import com.samsung.android.sdk.ssf.c;

public class CommentMetaDataResponse extends c {
    protected String comment_id;
    protected String value;
    protected String meta_key;
    /**
     * Boxed, so a response without a creation time yields null from getCreatedTime.
     */
    protected Long created_at;

    public String getCommentId() {
        return comment_id;
    }

    public void setCommentId(String commentId) {
        this.comment_id = commentId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getMetaKey() {
        return meta_key;
    }

    public void setMetaKey(String metaKey) {
        this.meta_key = metaKey;
    }

    public Long getCreatedTime() {
        return created_at;
    }

    public void setCreatedTime(Long createdTime) {
        this.created_at = createdTime;
    }

}
