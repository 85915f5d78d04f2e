/*
 * Holds one page of search results: counts and paging values, then six lists, three for articles
 * and three for comments, covering the entities, their metadata and their meta counters. The lists
 * are stored and returned by reference. A list the response did not fill stays null, so callers
 * should check before iterating.
 */
package com.samsung.android.sdk.ssf.social.io;

import com.samsung.android.sdk.ssf.c;

import java.util.List;

public class SearchSocialResponse extends c {
    /**
     * total, count, display_count, offset and pages_remain are ints set independently; nothing
     * here checks that they agree, for example that count is not above display_count.
     */
    protected int total;
    protected int count;
    protected int display_count;
    protected int offset;
    protected int pages_remain;
    /**
     * The article lists follow the same order as the comment lists below: entity, metadata, then
     * counter.
     */
    protected List<ArticleInfoResponse> article_list;
    protected List<ArticleMetaDataResponse> article_meta_data_list;
    protected List<ArticleMetaCounterResponse> article_meta_counter_list;
    /**
     * Each CommentInfoResponse here may carry its own comment_meta_counter_list, so counters can
     * reach a caller either nested there or flat in comment_meta_counter_list below.
     */
    protected List<CommentInfoResponse> comment_list;
    protected List<CommentMetaDataResponse> comment_meta_data_list;
    protected List<CommentMetaCounterResponse> comment_meta_counter_list;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getDisplayCount() {
        return display_count;
    }

    public void setDisplayCount(int display_count) {
        this.display_count = display_count;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * pages_remain is taken as delivered; it is not derived from total, offset or display_count
     * here.
     */
    public int getPagesRemain() {
        return pages_remain;
    }

    public void setPagesRemain(int pages_remain) {
        this.pages_remain = pages_remain;
    }

    public List<ArticleInfoResponse> getArticleList() {
        return article_list;
    }

    public void setArticleList(List<ArticleInfoResponse> articleList) {
        this.article_list = articleList;
    }

    public List<ArticleMetaDataResponse> getArticleMetaDataList() {
        return article_meta_data_list;
    }

    public void setArticleMetaDataList(
            List<ArticleMetaDataResponse> articleMetaDataList) {
        this.article_meta_data_list = articleMetaDataList;
    }

    public List<ArticleMetaCounterResponse> getArticleMetaCounterList() {
        return article_meta_counter_list;
    }

    public void setArticleMetaCounterList(
            List<ArticleMetaCounterResponse> articleMetaCounterList) {
        this.article_meta_counter_list = articleMetaCounterList;
    }

    public List<CommentInfoResponse> getCommentList() {
        return comment_list;
    }

    public void setCommentList(List<CommentInfoResponse> commentList) {
        this.comment_list = commentList;
    }

    public List<CommentMetaDataResponse> getCommentMetaDataList() {
        return comment_meta_data_list;
    }

    public void setCommentMetaDataList(
            List<CommentMetaDataResponse> commentMetaDataList) {
        this.comment_meta_data_list = commentMetaDataList;
    }

    public List<CommentMetaCounterResponse> getCommentMetaCounterList() {
        return comment_meta_counter_list;
    }

    public void setCommentMetaCounterList(
            List<CommentMetaCounterResponse> commentMetaCounterList) {
        this.comment_meta_counter_list = commentMetaCounterList;
    }
}
