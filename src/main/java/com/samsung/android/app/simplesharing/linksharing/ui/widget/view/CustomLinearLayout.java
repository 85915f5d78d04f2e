/*
 * Lets a vertical drag anywhere over the layout drive the listener's swipe callbacks, and a short,
 * nearly still touch trigger its tap callback. Intercepted events and the layout's own touch
 * events both go through the GestureDetectorCompat, whose ScrollGestureListener turns vertical
 * scroll steps into onSwipeUp or onSwipeDown amounts. onTouchEvent also records where and when
 * each touch goes down, and detectTap checks those values on release. The inner listener reads and
 * writes the outer listener and touchDownTime, so both classes share this state.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.widget.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;

/**
 * A custom linear layout that reports vertical swipes and taps to a listener.
 *
 */
public class CustomLinearLayout extends LinearLayout {

    /**
     * Recorded on ACTION_DOWN in onTouchEvent and compared on ACTION_UP in detectTap, so a tap is
     * only judged correctly when this view saw the down event.
     */
    private float touchDownX;
    private float touchDownY;
    private long tapStartTime;
    /**
     * A release counts as a tap only if it comes within tapTimeout milliseconds (10 s) and moves
     * less than tapSlop pixels (10) on each axis.
     */
    private float tapSlop = 10;
    private int tapTimeout = 10000;

    /**
     * Set in onDown and reset to zero on every release; no code shown here reads it.
     */
    private long touchDownTime;
    GestureDetectorCompat gestureDetector;

    private SwipeListener listener;

    public void setListener(SwipeListener listener) {
        this.listener = listener;
    }

    public interface SwipeListener {

        /**
         * Method to detect swipe to down
         */
        void onSwipeDown(float amount);
        /**
         * Method to detect swipe to up
         */
        void onSwipeUp(float amount);

        boolean isScrollUpDisabled();

        void onTap();
    }

    /**
     * The other constructors chain to this one, so the gesture detector is always created.
     */
    @TargetApi(21)
    public CustomLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        super(context, attrs, defStyleAttr, defStyleRes);
        gestureDetector = new GestureDetectorCompat(context, new ScrollGestureListener());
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
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getX();
            touchDownY = event.getY();
            tapStartTime = System.currentTimeMillis();
        }

        detectTap(event);

        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Example: down at (100, 200), up at (105, 195) after 300 ms gives deltas of 5 and 5, both
     * under 10, so onTap fires.
     */
    private void detectTap(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            final float x = event.getX();
            final float y = event.getY();
            final float deltaX = Math.abs(touchDownX - x);
            final float deltaY = Math.abs(touchDownY - y);
            final long time = System.currentTimeMillis();

            if (listener != null && (time - tapStartTime) < tapTimeout && deltaX < tapSlop && deltaY < tapSlop) {
                listener.onTap();
            }

            touchDownTime = 0;
        }
    }

    /**
     * Turns vertical scroll gestures into swipe up and swipe down events for the listener.
     */
    class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Raw screen Y of the previous step; each swipe amount is the change since the last onDown
         * or scroll step, not since the gesture began.
         */
        float lastRawY = -1;

        @Override
        public boolean onDown(MotionEvent e) {
            touchDownTime = System.currentTimeMillis();
            lastRawY = e.getRawY();
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (listener != null) {
                int direction;
                direction = getScrollDirection(e1.getX(), e1.getY(), e2.getX(), e2.getY());

                // 1 is up, 3 is down
                if (direction == 1 || direction == 3) {
                    // if a scroll is vertical, check for last raw y position and compare
                    if (lastRawY > e2.getRawY()) { // consider the positions and dispatch scroll up events only
                        // While up-scrolling is disabled, lastRawY is not updated, so the next
                        // allowed step reports the skipped movement as well.
                        if (listener.isScrollUpDisabled()) {
                            Logger.debug("Scroll up disable...", CustomLinearLayout.class.getSimpleName());
                            return false;
                        }
                        float amount = lastRawY - e2.getRawY();
                        // Steps of 5 pixels or less are dropped, but lastRawY still moves on, so
                        // small jitter never adds up; from 400 to 390 reports onSwipeUp(10).
                        if (amount > 5)
                            listener.onSwipeUp(amount);
                    } else if ((e2.getRawY() - lastRawY) > 5) {
                        listener.onSwipeDown(e2.getRawY() - lastRawY);
                    }
                    lastRawY = e2.getRawY();
                }
                return true;
            }
            return false;
        }

        /**
         * Returns 1 for up, 2 for left, 3 for down, 4 for right and 0 otherwise.
         */
        private int getScrollDirection(float startX, float startY, float endX, float endY) {
            int direction;
            // The Y difference is reversed because screen Y grows downward; a move from (0, 100)
            // to (0, 0) gives atan2(100, 0) = 90 degrees, which is up (1). A purely leftward move
            // gives exactly 180 and so returns 0.
            Double angle = Math.toDegrees(Math.atan2(startY - endY, endX - startX));
            if (angle > 45 && angle <= 135) {
                direction = 1;
            } else if ((angle >= 135 && angle < 180) || (angle < -135 && angle > -180)) {
                direction = 2;
            } else if (angle < -45 && angle >= -135) {
                direction = 3;
            } else if (angle > -45 && angle <= 45) {
                direction = 4;
            } else {
                direction = 0;
            }
            return direction;
        }
    }
}
