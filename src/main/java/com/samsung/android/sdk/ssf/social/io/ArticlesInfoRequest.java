/*
 * Groups several ArticleInfoRequest objects under one app id, sid and group id. The accessors
 * store and return the list reference without copying, and articles stays null until setArticles
 * is called.
 */
package com.samsung.android.sdk.ssf.social.io;

import java.util.List;

public class ArticlesInfoRequest {
    protected String app_id;
    protected int sid;
    protected String group_id;
    protected List<ArticleInfoRequest> articles;

    public String getAppId() {
        return app_id;
    }

    public void setAppId(String app_id) {
        this.app_id = app_id;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getGroupId() {
        return group_id;
    }

    public void setGroupId(String group_id) {
        this.group_id = group_id;
    }

    public List<ArticleInfoRequest> getArticles() {
        return articles;
    }

    public void setArticles(List<ArticleInfoRequest> articles) {
        this.articles = articles;
    }
}
