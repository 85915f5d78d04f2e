/*
 * A LinearLayout that can be made to swallow every touch. When touch is disabled,
 * onInterceptTouchEvent claims each event, so the children never get one. setTouchEnabled also
 * removes focus from the layout and its descendants, so they cannot be reached by keys either.
 * Touch is enabled by default.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.contentpicker.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class CustomLinearLayout extends LinearLayout {

    private boolean touchEnabled;

    public CustomLinearLayout(Context context) {
        super(context);
        touchEnabled = true;
    }

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchEnabled = true;
    }

    public CustomLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchEnabled = true;
    }

    public CustomLinearLayout(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        touchEnabled = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(touchEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        return true;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;

        // remove view focus too
        if(!touchEnabled) {
            setFocusable(false);
            setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }
        else {
            // Re-enabling lets descendants take focus first. The layout itself takes focus only if
            // none of them want it.
            setFocusable(true);
            setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        }
    }
}
