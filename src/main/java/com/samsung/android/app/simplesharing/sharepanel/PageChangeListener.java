/*
 * Moves the highlighted page mark from the previously shown page to the selected one and updates
 * the spoken page number for accessibility.
 */
package com.samsung.android.app.simplesharing.sharepanel;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.samsung.android.app.simplesharing.R;

/** The page marks follow the apps' page shown. */
public class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    private final SharePanelUploadedLayout layout;

    public PageChangeListener(SharePanelUploadedLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onPageSelected(int position) {
        View old = layout.pageMarkLayout.getChildAt(layout.currentPage);
        View now = layout.pageMarkLayout.getChildAt(position);
        // getChildAt returns null for a position that has no mark, so that restyle is skipped
        // instead of failing.
        if (old != null) {
            old.setBackgroundResource(R.drawable.share_panel_view_not_select);
            old.setAlpha(0.25f);
        }
        if (now != null) {
            now.setBackgroundResource(R.drawable.share_panel_view_select);
            now.setAlpha(1.0f);
        }
        // Saved so that the next call knows which mark to dim.
        layout.currentPage = position;
        // Positions count from 0 but are spoken from 1: position 0 of 3 pages reads as page 1 of
        // 3.
        layout.pageMarkLayout.setContentDescription(layout.resources.getString(R.string.talk_back_page_number,
                position + 1, layout.pageCount));
    }
}
