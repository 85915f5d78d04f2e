/*
 * Describes one content change as an update type from 0 to 2, an original value and a content
 * type. equals and hashCode both use exactly those three fields, so equal instances hash alike,
 * while extra_attribute, which has no getter, plays no part in either.
 */
package com.samsung.android.sdk.ssf.share.io;

import android.text.TextUtils;

public class ContentForUpdate {
    private String content_type;
    private int extra_attribute;
    private String original;
    private long update_type;

    public long getUpdate_type() {
        return update_type;
    }

    public void setUpdate_type(long update_type1) {
        update_type = update_type1;
    }

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public String getContent_type() {
        return content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public void setExtra_attribute(int extra_attribute) {
        this.extra_attribute = extra_attribute;
    }

    /**
     * The third argument, duid, is stored as content_type and may be null or empty; only original
     * must be non-empty.
     */
    public ContentForUpdate(long type, String original1, String duid) {
        if (type < 0L || type > 2L) {
            throw new IllegalArgumentException("UpdateType should be any of these [0,1,2]");
        } else if (TextUtils.isEmpty(original1)) {
            throw new IllegalArgumentException("Original can not be null or empty");
        } else {
            update_type = type;
            original = original1;
            content_type = duid;
            return;
        }
    }

    public boolean equals(Object o) {
        if (o instanceof ContentForUpdate) {
            ContentForUpdate tmp = (ContentForUpdate) o;
            // Calls equals on original directly, relying on it being non-null as the constructor
            // ensures, while content_type goes through null-tolerant TextUtils.equals.
            if (update_type == tmp.update_type && original
                    .equals(tmp.original) && TextUtils
                    .equals(content_type, tmp.content_type)) {
                return true;
            }
        }
        return false;
    }

    public int hashCode() {
        // Folds the long update type to an int by XOR of its high and low halves, then mixes in
        // the two strings with factor 31, a null string counting as 0.
        return ((int) (update_type ^ (update_type >>> 32)) * 31 + (original == null ? 0 : original.hashCode())) * 31 + (content_type == null ? 0 : content_type.hashCode());
    }
}
