/*
 * Pairs a metadata key with a string value and no owning id, the string counterpart of
 * MetaCounter; both fields start null.
 */
package com.samsung.android.sdk.ssf.social.io;

public class MetaData {
    protected String meta_key;
    protected String value;

    public String getMetaKey() {
        return meta_key;
    }

    public void setMetaKey(String metaKey) {
        this.meta_key = metaKey;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
