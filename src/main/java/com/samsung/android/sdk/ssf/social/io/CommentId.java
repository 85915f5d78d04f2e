/*
 * Wraps a single comment id string, written by setComment_id and read by getCommentId.
 */
package com.samsung.android.sdk.ssf.social.io;

public class CommentId {
    protected String comment_id;

    public String getCommentId() {
        return comment_id;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }
}
