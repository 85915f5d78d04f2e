/*
 * Carries the fields of a request against one counter on a comment: the comment id, the counter
 * key, a value, an only-once flag, an increment and a cancel flag. It is a plain mutable holder
 * with no checks, so unset ints read as 0 and unset booleans as false.
 */
package com.samsung.android.sdk.ssf.social.io;

public class CommentMetaCounterRequest {
    protected String comment_id;
    protected String meta_key;
    protected int value;
    protected boolean only_once;
    protected int inc;
    protected boolean cancel_action;

    public String getCommentId() {
        return comment_id;
    }

    public void setCommentId(String comment_id) {
        this.comment_id = comment_id;
    }

    public String getMetaKey() {
        return meta_key;
    }

    public void setMetaKey(String metaKey) {
        meta_key = metaKey;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public boolean isOnlyOnce() {
        return only_once;
    }

    public void setOnlyOnce(boolean onlyOnce) {
        this.only_once = onlyOnce;
    }

    public int getInc() {
        return inc;
    }

    public void setInc(int inc) {
        this.inc = inc;
    }

    public boolean isCancelAction() {
        return cancel_action;
    }

    public void setCancelAction(boolean cancelAction) {
        this.cancel_action = cancelAction;
    }
}
