package com.samsung.android.app.simplesharing.linksharing.ui.thumbnail;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

/**
 * Follows the grid's scrolling under the viewer's header: the sender's name fades out as the
 * header scrolls away and back in as it returns; a long grid gets the fast-scroll thumb.
 */
public class ScrollHelper {

    private final boolean fadeTitle;
    private final boolean fastScroll;
    private AbsListView list;
    private View title;

    public ScrollHelper(Context context, AbsListView list, View title, boolean fadeTitle, boolean fastScroll) {
        this.fadeTitle = fadeTitle;
        this.fastScroll = fastScroll;
        setViews(list, title);
    }

    public void setViews(AbsListView list, View title) {
        this.list = list;
        this.title = title;
        list.setFastScrollEnabled(fastScroll);
    }

    public void onScroll() {
        if (!fadeTitle || list == null || title == null) {
            return;
        }
        View first = list.getChildAt(0);
        float alpha = 0f;
        if (first != null && list.getFirstVisiblePosition() == 0 && first.getHeight() > 0) {
            alpha = 1f + (float) first.getTop() / first.getHeight();
        }
        title.setAlpha(Math.max(0f, Math.min(1f, alpha)));
    }

    /** Shows the name as the current scroll position has it (e.g. back on screen). */
    public void refresh() {
        if (list != null && list.getChildCount() == 0 && title != null) {
            title.setAlpha(1f);
        } else {
            onScroll();
        }
    }
}
