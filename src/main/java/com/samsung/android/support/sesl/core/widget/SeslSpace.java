/*
 * Reserves blank room in a layout: the view is made invisible when created, paints nothing, and
 * measures to its suggested minimum size, limited or replaced by the parent's constraint.
 */
package com.samsung.android.support.sesl.core.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class SeslSpace extends View{
    public SeslSpace(Context context, AttributeSet attrSet, int i) {
        super(context, attrSet, i);
        // Only VISIBLE is switched, so a view inflated as GONE stays GONE and takes no space.
        if (getVisibility() == VISIBLE) {
            setVisibility(INVISIBLE);
        }
    }

    public SeslSpace(Context context, AttributeSet attrSet) {
        this(context, attrSet, 0);
    }

    public SeslSpace(Context context) {
        this(context, null);
    }

    /**
     * Skips View.draw entirely, so not even a background is painted.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    public void draw(Canvas canvas) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveMeasureSpec(getSuggestedMinimumWidth(), widthMeasureSpec), resolveMeasureSpec(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    /**
     * AT_MOST caps the minimum (min 40 with at-most 100 gives 40), EXACTLY gives the spec size,
     * and UNSPECIFIED gives the minimum.
     */
    private static int resolveMeasureSpec(int size, int measureSpec) {
        int i;
        int mode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (mode) {
            case MeasureSpec.AT_MOST:
                i = Math.min(size, specSize);
                break;
            case MeasureSpec.EXACTLY:
                i = specSize;
                break;
            default:
                i = size;
                break;
        }
        return i;
    }
}
