package com.samsung.android.app.simplesharing.dialog;

import android.view.MotionEvent;
import android.view.View;

/** A drag on the panel's pager pages it instead of scrolling the screen. */
class PanelTouchListener implements View.OnTouchListener {
    private final ShareLinkRelayActivity activity;

    PanelTouchListener(ShareLinkRelayActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        activity.viewPager.getParent().requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP);
        return false;
    }
}
