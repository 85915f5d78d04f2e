/*
 * Gathers the criteria for one social search: paging values, filter and order codes, app_id and
 * sid, owner, description, name, article, comment, parent and group ids, a meta key, a flag asking
 * for meta counter lists, and created_since. Each field has a plain getter and setter with no
 * validation. A request is built by calling the setters in any order, and ints left unset read as
 * 0.
 */
package com.samsung.android.sdk.ssf.social.io;

public class SearchSocialRequest {
    /**
     * display_count and offset are plain ints with no range check; SearchSocialResponse carries
     * fields of the same names, so a caller can compare what was asked for with what came back.
     */
    protected int display_count;
    protected int offset;
    protected int filter;
    protected String app_id;
    protected int sid;
    protected String owner_id;
    protected String description;
    protected String article_id;
    protected String comment_id;
    protected String name;
    protected String meta_key;
    protected boolean meta_counter_list;
    protected String parent_id;
    protected String group_id;
    /**
     * Boxed Long, so it can be left null, unlike the int fields, which have no unset value apart
     * from 0.
     */
    protected Long created_since;
    protected int order;

    public int getDisplayCount() {
        return display_count;
    }

    public void setDisplayCount(int displayCount) {
        this.display_count = displayCount;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getFilter() {
        return filter;
    }

    public void setFilter(int filter) {
        this.filter = filter;
    }

    public String getAppId() {
        return app_id;
    }

    public void setAppId(String appId) {
        this.app_id = appId;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getOwnerId() {
        return owner_id;
    }

    public void setOwnerId(String ownerId) {
        this.owner_id = ownerId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getArticleId() {
        return article_id;
    }

    public void setArticleId(String articleId) {
        this.article_id = articleId;
    }

    public String getCommentId() {
        return comment_id;
    }

    public void setCommentId(String commentId) {
        this.comment_id = commentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMetaKey() {
        return meta_key;
    }

    /**
     * The parameter is called name but it sets meta_key, not the name field; setName is the setter
     * for name.
     */
    public void setMetaKey(String name) {
        this.meta_key = name;
    }

    public boolean isMetaCounterList() {
        return meta_counter_list;
    }

    public void setMetaCounterList(boolean metaCounterList) {
        this.meta_counter_list = metaCounterList;
    }

    public String getParentId() {
        return parent_id;
    }

    public void setParentId(String parentId) {
        this.parent_id = parentId;
    }

    public String getGroupId() {
        return group_id;
    }

    public void setGroupId(String groupId) {
        this.group_id = groupId;
    }

    public Long getCreatedSince() {
        return created_since;
    }

    public void setCreatedSince(Long createdSince) {
        this.created_since = createdSince;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int orderValue) {
        this.order = orderValue;
    }

}
