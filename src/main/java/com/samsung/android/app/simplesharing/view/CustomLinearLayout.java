/*
 * Turns vertical drags into scroll callbacks on a SwipeListener and reports a tap or a release
 * when the finger lifts. One GestureDetectorCompat sees events both while intercepting and while
 * handling them; its listener records the down time and last raw Y, and onScroll sets
 * scrolledDown, which handleTouchUp reads on ACTION_UP together with the elapsed time.
 * disableTouch turns all of this off for the rest of the instance's life.
 */
package com.samsung.android.app.simplesharing.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.samsung.android.app.simplesharing.common.Logger;

public class CustomLinearLayout extends LinearLayout {

    /**
     * Set in onDown and cleared to 0 on every ACTION_UP.
     */
    private long lastDownTime;

    /**
     * True when the latest reported scroll moved down; combined with a short gesture, it turns the
     * release into a tap.
     */
    private boolean scrolledDown;

    private SwipeListener listener;

    private boolean touchDisabled = false;

    GestureDetectorCompat gestureDetector;

    public void setListener(SwipeListener listener) {
        this.listener = listener;
    }

    public CustomLinearLayout(Context context) {
        this(context, null);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    /**
     * Every constructor ends here; the four-argument LinearLayout constructor it calls exists from
     * API 21.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomLinearLayout(Context context, AttributeSet attrs, int defStyle,
                              int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        gestureDetector = new GestureDetectorCompat(context, new SwipeGestureListener());
        touchDisabled = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning the detector's result lets the layout take over the gesture once a scroll is
        // seen, since onScroll returns true whenever a listener is set.
        if (touchDisabled) {
            return false;
        }

        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchDisabled) {
            handleTouchUp(event);
            return gestureDetector.onTouchEvent(event);
        }
        return false;
    }

    /**
     * A release within 200 ms of the down after a downward scroll calls onTap, and any other
     * release calls onRelease; e.g. down at 1000 ms and up at 1150 ms after a downward scroll
     * gives onTap. A listener must be set first.
     */
    private void handleTouchUp(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if ((System.currentTimeMillis() - lastDownTime < 200) && scrolledDown) {
                listener.onTap();
            } else {
                listener.onRelease();
            }
            lastDownTime = 0;
            scrolledDown = false;
        }
    }

    public void disableTouch() {
        touchDisabled = true;
    }

    public interface SwipeListener {

        void onTap();

        void onRelease();

        void onScrollUp(float v);

        boolean isScrollUpDisabled();

        void onScrollDown(float v);
    }

    class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Raw Y is in screen coordinates, so the deltas stay the same when the layout itself moves
         * during the drag.
         */
        float lastY = -1;

        @Override
        public boolean onDown(MotionEvent e) {
            lastDownTime = System.currentTimeMillis();
            lastY = e.getRawY();
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (listener != null) {
                int direction = getDirection(e1.getX(), e1.getY(), e2.getX(), e2.getY());
                // Only up (1) and down (3) are handled; the direction comes from the gesture start
                // point, while the amount is measured from lastY.
                if (direction == 1 || direction == 3) { // UP or down
                    if (lastY > e2.getRawY()) {
                        // With scroll up disabled, the method returns before lastY updates, so the
                        // next move is measured from the last accepted point.
                        if (listener.isScrollUpDisabled()) {
                            Logger.debug("Scroll up disable...", "CustomLinearLayout");
                            return false;
                        }

                        float scrollValue = (lastY - e2.getRawY());
                        // Moves of 5 px or less give no callback but still advance lastY.
                        if (scrollValue > 5) {
                            listener.onScrollUp(scrollValue);
                            scrolledDown = false;
                        }
                    } else {
                        float scrollValue = (e2.getRawY() - lastY);
                        if (scrollValue > 5) {
                            listener.onScrollDown(scrollValue);
                            scrolledDown = true;
                        }
                    }
                    lastY = e2.getRawY();
                }
                return true;
            }
            return false;
        }

        /**
         * Maps the angle to 1 up, 2 left, 3 down or 4 right; exactly -45 or ±180 match no range
         * and give 0.
         */
        private int getDirection(float x1, float y1, float x2, float y2) {
            double angle = getAngle(x1, y1, x2, y2);
            if (angle > 45 && angle <= 135) {
                // top
                return 1;
            }
            if ((angle >= 135 && angle < 180) || (angle < -135 && angle > -180)) {
                // left
                return 2;
            }
            if (angle < -45 && angle >= -135) {
                // down
                return 3;
            }
            if (angle > -45 && angle <= 45) {
                // right
                return 4;
            }
            return 0;
        }

        /**
         * The Y difference is taken as y1 - y2 because screen Y grows downward: from (0,100) to
         * (0,0), atan2(100, 0) is 90 degrees, which getDirection reports as up.
         */
        private double getAngle(float x1, float y1, float x2, float y2) {
            double rad = Math.atan2(y1 - y2, x2 - x1);
            double angle = Math.toDegrees(rad);
            return angle;
        }
    }
}
