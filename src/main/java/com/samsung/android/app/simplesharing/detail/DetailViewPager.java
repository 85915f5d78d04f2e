/*
 * A ViewPager that catches IllegalArgumentException thrown by the base touch handling and reports
 * such events as not handled.
 */
package com.samsung.android.app.simplesharing.detail;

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
        boolean handled = false;
        try {
            // After the exception, handled stays false, so the event counts as unconsumed;
            // onInterceptTouchEvent does the same.
            handled = super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
        }

        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean handled = false;
        try {
            handled = super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
        }
        return handled;
    }
}
