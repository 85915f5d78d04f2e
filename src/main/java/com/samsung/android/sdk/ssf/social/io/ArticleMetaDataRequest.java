/*
 * Carries one metadata key and string value for the article named by article_id. The accessors
 * read or write each field unchanged.
 */
package com.samsung.android.sdk.ssf.social.io;

public class ArticleMetaDataRequest {
    protected String article_id;
    protected String meta_key;
    protected String value;

    public String getArticleId() {
        return article_id;
    }

    public void setArticleId(String article_id) {
        this.article_id = article_id;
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
