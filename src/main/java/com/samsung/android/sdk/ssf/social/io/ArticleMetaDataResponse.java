/*
 * Extends c with one returned metadata entry: the article id, key, string value and a creation
 * time. The time is a boxed Long read through getCreatedTime, so it can be null and must be
 * checked before unboxing.
 */
package com.samsung.android.sdk.ssf.social.io;

import com.samsung.android.sdk.ssf.c;

public class ArticleMetaDataResponse extends c {
    protected String article_id;
    protected String value;
    protected String meta_key;
    protected Long created_at;

    public String getArticleId() {
        return article_id;
    }

    public void setArticleId(String article_id) {
        this.article_id = article_id;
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

    public void setMetaKey(String meta_key) {
        this.meta_key = meta_key;
    }

    public Long getCreatedTime() {
        return created_at;
    }

    public void setCreatedTime(Long created_at) {
        this.created_at = created_at;
    }
}
