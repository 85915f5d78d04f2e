/*
 * Shows the prev and next buttons only where a page lies in that direction, worked out again on
 * each page change.
 */
package com.samsung.android.app.simplesharing.dialog;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.samsung.android.app.simplesharing.R;

/** The previous/next buttons show only where there is a page to go to. */
class PagerChangeListener extends ViewPager.SimpleOnPageChangeListener {
    private final ShareLinkRelayActivity activity;

    PagerChangeListener(ShareLinkRelayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        // The page count is read on each change: with 3 pages, position 0 hides prev, position 2
        // hides next, and position 1 shows both.
        int count = activity.viewPager.getAdapter().getCount();
        // INVISIBLE rather than GONE keeps the button's space, so the panel layout does not shift.
        activity.findViewById(R.id.share_panel_prev_button).setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
        activity.findViewById(R.id.share_panel_next_button).setVisibility(position < count - 1 ? View.VISIBLE : View.INVISIBLE);
    }
}
