/*
 * CustomLinearLayout is a LinearLayout that turns vertical drags into SwipeListener callbacks. A
 * GestureDetectorCompat reads the events: onDown stores the time and the raw Y, and onScroll
 * reports up or down movement and sets scrollingDown. After onScroll has consumed a gesture,
 * onInterceptTouchEvent takes the rest of it from the children, and onTouchEvent's ACTION_UP
 * handling reports a release or a quick downward fling. Once disableSwipe is called, none of this
 * runs again.
 */
package com.samsung.android.app.simplesharing.linksharing.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.samsung.android.app.simplesharing.linksharing.common.AppLog;

public class CustomLinearLayout extends LinearLayout {

    /**
     * Created only in the four-argument constructor, which every other constructor chains to.
     */
    GestureDetectorCompat gestureDetector;
    /**
     * Set to true only by disableSwipe, and nothing resets it.
     */
    private boolean scrollDisabled = false;
    private long lastTouchTime;
    private boolean scrollingDown;

    public void setSwipeListener(SwipeListener listener) {
        this.listener = listener;
    }

    private SwipeListener listener;

    public interface SwipeListener {

        public void onScrollUp(float dY);

        public void onRelease();

        public boolean isScrollUpDisabled();

        public void onScrollDown(float dY);

        public void onQuickFlingDown();
    }

    /**
     * The four-argument super constructor needs API level 21; the shorter constructors pass 0 for
     * the missing style arguments.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomLinearLayout(Context context, AttributeSet attrs, int defStyleAttr,
                              int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Gesture detection
        gestureDetector = new GestureDetectorCompat(context, new SwipeGestureListener());
        scrollDisabled = false;
    }

    public CustomLinearLayout(Context context) {
        this(context, null);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        // onDown returns false, so interception starts only after onScroll returns true for a
        // gesture.
        boolean eventConsumed = false;
        if (!scrollDisabled)
            eventConsumed = gestureDetector.onTouchEvent(event);
        return !scrollDisabled && eventConsumed;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean eventConsumed = false;
        if (!scrollDisabled) {
            // The release is judged with this gesture's flags before they are reset; a listener
            // must be set first, because handleTouchUp calls it without a null check.
            handleTouchUp(event);
            eventConsumed = gestureDetector.onTouchEvent(event);
        }
        return eventConsumed;
    }

    private void handleTouchUp(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // A quick fling means the finger lifts within 200 ms of touching down after a downward
            // move; for example, down at 1000 ms and up at 1150 ms gives onQuickFlingDown, and up
            // at 1300 ms gives onRelease.
            if (System.currentTimeMillis() - lastTouchTime < 200 && scrollingDown) {
                listener.onQuickFlingDown();
            } else {
                listener.onRelease();
            }
            // Reset so the next gesture starts clean.
            lastTouchTime = 0;
            scrollingDown = false;
        }
    }

    class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Raw screen Y is used, so the layout moving under the finger does not change the deltas;
         * -1 until the first down.
         */
        float lastRawY = -1;

        @Override
        public boolean onDown(MotionEvent e) {
            lastTouchTime = System.currentTimeMillis();
            lastRawY = e.getRawY();
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (listener != null) {
                int scrollDirection = getScrollDirection(e1.getX(), e1.getY(), e2.getX(),
                        e2.getY());
                // Only up (1) and down (3) drags are reported; left and right drags report nothing
                // but still count as consumed.
                if (scrollDirection == 1 || scrollDirection == 3) {
                    if (lastRawY > e2.getRawY()) {
                        // When scrolling up is blocked, the method returns without moving
                        // lastRawY, so the next event is measured from the same point.
                        if (listener.isScrollUpDisabled()) {
                            AppLog.verbose("Scroll up disable...", "CustomLinearLayout");
                            return false;
                        }
                        // Deltas are taken from the previous event, so the 5-pixel threshold
                        // applies to each event; lastRawY moves forward even when nothing is
                        // reported.
                        float dY = lastRawY - e2.getRawY();
                        if (dY > 5) {
                            listener.onScrollUp(dY);
                            scrollingDown = false;
                        }
                    } else {
                        float dY = e2.getRawY() - lastRawY;
                        if (dY > 5) {
                            listener.onScrollDown(dY);
                            scrollingDown = true;
                        }
                    }
                    lastRawY = e2.getRawY();
                }
                return true;
            }
            return false;
        }

        /* get the scroll direction
         * by calculating the angle with x axis
         */
        private int getScrollDirection(float x1, float y1, float x2, float y2) {
            // y1 - y2 flips the screen's downward y axis, so upward movement gives a positive
            // angle; for example, 100 px up and 10 px right gives about 84 degrees, which is UP.
            Double angle = Math.toDegrees(Math.atan2(y1 - y2, x2 - x1));

            int scrollDirection = 0;

            if (angle > 45 && angle <= 135) {
                // UP
                scrollDirection = 1;
            } else if (angle >= 135 && angle < 180 || angle < -135 && angle > -180) {
                // LEFT
                scrollDirection = 2;
            } else if (angle < -45 && angle >= -135) {
                // DOWN
                scrollDirection = 3;
            } else if (angle > -45 && angle <= 45) {
                // RIGHT
                scrollDirection = 4;
            }

            // An exactly leftward move (180 degrees) or exactly -45 degrees matches no range and
            // returns 0; 135 degrees counts as UP because that branch is tested first.
            return scrollDirection;
        }

    }

    /**
     * One-way: swiping cannot be turned back on, and touch events then go to the children
     * untouched.
     */
    public void disableSwipe() {
        scrollDisabled = true;
    }

}
