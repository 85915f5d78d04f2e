/*
 * Extends c with a counter's state as returned for an article: article id, meta key, value,
 * only_once flag, member list, and creation and update times. Each accessor reads or writes one
 * field. The times are boxed Long values that may be null, and getMemberList hands back the stored
 * list itself rather than a copy.
 */
package com.samsung.android.sdk.ssf.social.io;

import com.samsung.android.sdk.ssf.c;

import java.util.List;

public class ArticleMetaCounterResponse extends c {
    protected String article_id;
    protected String meta_key;
    protected int value;
    protected boolean only_once;
    protected List<MemberDetails> member_list;
    protected Long created_at;
    protected Long updated_at;

    public String getArticleId() {
        return article_id;
    }

    public void setArticleId(String article_id) {
        this.article_id = article_id;
    }

    public List<MemberDetails> getMemberList() {
        return member_list;
    }

    public void setMemberList(List<MemberDetails> member_list) {
        this.member_list = member_list;
    }

    public Long getCreatedTime() {
        return created_at;
    }

    public void setCreatedTime(Long created_at) {
        this.created_at = created_at;
    }

    public Long getUpdatedTime() {
        return updated_at;
    }

    public void setUpdatedTime(Long updated_at) {
        this.updated_at = updated_at;
    }

    public boolean isOnlyOnce() {
        return only_once;
    }

    public void setOnlyOnce(boolean only_once) {
        this.only_once = only_once;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getMetaKey() {
        return meta_key;
    }

    public void setMetaKey(String meta_key) {
        this.meta_key = meta_key;
    }
}
