/*
 * Subclass of ViewPager that catches an IllegalArgumentException thrown while it handles a touch
 * or intercept event and reports that event as not handled, instead of letting it propagate.
 */
package com.samsung.android.app.simplesharing.linksharing.detail;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DetailViewPager extends ViewPager {

    public DetailViewPager(Context context) {

        super(context);
    }

    public DetailViewPager(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Stays false when the super call throws, so a failing event counts as not consumed.
        boolean handled = false;

        try {
            handled = super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Deliberately left blank
        }

        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        // Same pattern: false here means the pager does not intercept, which leaves the event with
        // its children.
        boolean handled = false;
        try {
            handled = super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            // Deliberately left blank
        }
        return handled;
    }

}
