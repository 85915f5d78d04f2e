/*
 * Holds a counter's key, integer value and only-once flag with no id of what it belongs to, unlike
 * CommentMetaCounterRequest; unset fields read as null, 0 and false.
 */
package com.samsung.android.sdk.ssf.social.io;

public class MetaCounter {
    protected String meta_key;
    protected int value;
    protected boolean only_once;

    public String getMetaKey() {
        return meta_key;
    }

    public void setMetaKey(String meta_key) {
        this.meta_key = meta_key;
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

    public void setOnlyOnce(boolean only_once) {
        this.only_once = only_once;
    }
}
