/*
 * Caps a ScrollView's height at a whole number of chip rows and can freeze its size so measuring
 * stops for a while. init reads the row height from resources and sets the cap to three rows. Each
 * onMeasure clamps the height spec to that cap and records the spec sizes. While
 * setMeasured(false) is in effect, onMeasure reports the recorded size instead. ChipView uses that
 * switch around its height animation.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.contactpicker.chipview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.samsung.android.app.simplesharing.R;

public class ChipScrollView extends ScrollView {
    private static final String TAG = ChipScrollView.class.getSimpleName();
    private Context context;
    /**
     * True runs the clamped measure; false makes onMeasure report myWidth and myHeight without
     * measuring children.
     */
    private boolean measured = true;
    /**
     * Last spec sizes recorded by the clamped path, which the frozen path reuses; the setters can
     * overwrite them.
     */
    private int myWidth = 0;
    private int myHeight = 0;
    private int maxHeight = -1;
    private int rowHeight = -1;
    private int maxRows = 3;

    public ChipScrollView(Context context) {
        super(context);
        init(context);
    }

    public ChipScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChipScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ChipScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(final Context context) {
        this.context = context;
        // getDimension gives pixels as a float, truncated here; with 40 px the cap becomes 40 * 3
        // = 120.
        rowHeight = (int) this.context.getResources().getDimension(R.dimen.scrollView_maxRowHeight);
        maxHeight = rowHeight * maxRows;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure is skipped, so children keep their previous measurements.
        if (!measured) {
            this.setMeasuredDimension(myWidth, myHeight);
        } else {
            // With a cap of 120: AT_MOST 200 becomes AT_MOST 120, EXACTLY 80 stays EXACTLY 80, and
            // UNSPECIFIED becomes AT_MOST 120; a cap of 0 or less disables clamping.
            if (maxHeight > 0) {
                int hSize = MeasureSpec.getSize(heightMeasureSpec);
                int hMode = MeasureSpec.getMode(heightMeasureSpec);

                switch (hMode) {
                    case MeasureSpec.AT_MOST:
                        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(hSize, maxHeight), MeasureSpec.AT_MOST);
                        break;
                    case MeasureSpec.UNSPECIFIED:
                        // AT_MOST lets the view be shorter than the cap when its content needs
                        // less.
                        heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
                        break;
                    case MeasureSpec.EXACTLY:
                        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(hSize, maxHeight), MeasureSpec.EXACTLY);
                        break;
                }
            }

            // These are spec sizes, not the final measured size; under UNSPECIFIED the recorded
            // height is the cap.
            myWidth = MeasureSpec.getSize(widthMeasureSpec);
            myHeight = MeasureSpec.getSize(heightMeasureSpec);

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setMeasured(boolean measured) {
        this.measured = measured;
    }

    public void setMyWidth(final int myWidth) {
        this.myWidth = myWidth;
    }

    public void setMyHeight(final int myHeight) {
        this.myHeight = myHeight;
    }
}
