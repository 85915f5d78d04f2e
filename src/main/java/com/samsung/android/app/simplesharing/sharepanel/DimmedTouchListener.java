/*
 * Closes the panel activity when a touch on the dimmed area is lifted. Returning true for every
 * event consumes ACTION_DOWN, which a view must do to receive the later ACTION_UP.
 */
package com.samsung.android.app.simplesharing.sharepanel;

import android.view.MotionEvent;
import android.view.View;

/** A touch outside the panel closes it. */
public class DimmedTouchListener implements View.OnTouchListener {
    private final SharePanelActivity activity;

    public DimmedTouchListener(SharePanelActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            activity.finish();
        }
        return true;
    }
}
