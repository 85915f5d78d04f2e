/*
 * Carries one counter change for an article: the article id, the meta key, a value, an increment,
 * and the only_once and cancel_action flags. Each accessor reads or writes one protected field,
 * and the int and boolean fields default to 0 and false when not set.
 */
package com.samsung.android.sdk.ssf.social.io;

public class ArticleMetaCounterRequest {
    protected String article_id;
    protected String meta_key;
    protected int value;
    protected boolean only_once;
    protected int inc;
    protected boolean cancel_action;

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

    public int getInc() {
        return inc;
    }

    public void setInc(int inc) {
        this.inc = inc;
    }

    public boolean isCancelAction() {
        return cancel_action;
    }

    public void setCancelAction(boolean cancel_action) {
        this.cancel_action = cancel_action;
    }
}
