/*
 * A ViewPager whose touch handling never lets an IllegalArgumentException from the superclass
 * propagate: onTouchEvent and onInterceptTouchEvent each catch it and return false, so the event
 * counts as neither handled nor intercepted.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.detail;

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
        boolean result = false;
        try {
            result = super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // ignored; the event is reported as not handled
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        try {
            result = super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // ignored; the event is reported as not intercepted
        }
        return result;
    }
}
