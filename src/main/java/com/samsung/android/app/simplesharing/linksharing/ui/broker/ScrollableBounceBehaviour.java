/*
 * A coordinator behavior that lets a scrolling view be pulled down past its top and then springs
 * back. It accepts every nested scroll, moves the target by the overscroll it has gathered, and
 * animates it back to zero when the gesture ends.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.broker;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

public class ScrollableBounceBehaviour extends CoordinatorLayout.Behavior<View> {

    /**
     * Total downward shift for the current gesture; reset when each nested scroll starts.
     */
    private int scrollOffset;

    public ScrollableBounceBehaviour() {
        super();
    }

    public ScrollableBounceBehaviour(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout,
                                       View child, View directTargetChild, View target, int nestedScrollAxes) {
        // Reset scroll offset
        scrollOffset = 0;
        return true;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child,
                               View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // Follow the unconsumed vertical overscroll past the top
        if (dyUnconsumed != 0 && dyUnconsumed < 0) {
            // Negative leftover dy makes the offset grow; for example, -5 then -7 shift the target
            // 12 px down.
            scrollOffset -= dyUnconsumed;
            target.setTranslationY(scrollOffset);
        }
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout,
                                   View child, View target) {
        // Restore default position
        ViewCompat.animate(target).translationY(0).start();
    }
}
