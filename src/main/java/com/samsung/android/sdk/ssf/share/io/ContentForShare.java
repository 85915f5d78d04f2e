/*
 * Holds one item to share as an original value and a content type, plus an integer extra attribute
 * that defaults to 0. Each constructor rejects a null or empty first or second argument before
 * storing anything; the setters store values without that check.
 */
package com.samsung.android.sdk.ssf.share.io;

import android.text.TextUtils;

public class ContentForShare {
    private String original;
    private String content_type;
    private int extra_attribute;

    public ContentForShare(String original, String content_type) {
        extra_attribute = 0;
        // TextUtils.isEmpty treats null and "" alike; the original is checked first, so it is the
        // one named when both are empty.
        if (TextUtils.isEmpty(original)) {
            throw new IllegalArgumentException(
                    "Original file content can not be null or empty");
        } else if (TextUtils.isEmpty(content_type)) {
            throw new IllegalArgumentException("Content type can not be null or empty");
        } else {
            this.original = original;
            this.content_type = content_type;
            return;
        }
    }

    /**
     * Same checks as above, then stores type as original, duid as content_type and extra as
     * extra_attribute.
     */
    public ContentForShare(String type, String duid, int extra) {
        extra_attribute = 0;
        if (TextUtils.isEmpty(type)) {
            throw new IllegalArgumentException(
                    "Original file content can not be null or empty");
        } else if (TextUtils.isEmpty(duid)) {
            throw new IllegalArgumentException("Content type can not be null or empty");
        } else {
            original = type;
            content_type = duid;
            extra_attribute = extra;
            return;
        }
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
     * For original "a", type "b" and extra 0 this gives ShareOutgoingContent{original='a',
     * content_type='b', extra_attribute='0'}.
     */
    public String toString() {
        return
                (new StringBuilder("ShareOutgoingContent{"))
                        .append("original='").append(original).append('\'')
                        .append(", content_type='").append(content_type).append('\'')
                        .append(", extra_attribute='").append(extra_attribute).append('\'')
                        .append('}').toString();
    }
}
