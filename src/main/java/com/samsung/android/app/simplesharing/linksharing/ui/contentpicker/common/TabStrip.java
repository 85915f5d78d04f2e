/*
 * Draws a horizontal row of evenly spaced dots, centered in the view. Dot size, gap and color come
 * from resources at construction. The paint stamps a circle once per period along a path.
 * onMeasure rebuilds that path as a centered line long enough to hold as many whole dots as the
 * width allows, and onDraw strokes it.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.contentpicker.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.samsung.android.app.simplesharing.R;

/**
 * A view that show row of dash (dots) in line
 * width of this view will be determined by measured width of this View
 */
public class TabStrip extends View {

    private Paint paint;
    private Path path;
    /**
     * dot diameter
     */
    private float circleSize;

    /**
     * radius of dot
     */
    private float radius;
    /**
     * space between two dots
     */
    private float circleGap;

    /**
     * period of dots
     */
    private float period;

    private int color;

    public TabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromContext(context);
    }

    private void initFromContext(Context context) {

        circleSize = context.getResources().
                getDimension(R.dimen.tab_strip_circle_size);
        radius = circleSize / 2;

        circleGap = context.getResources().
                getDimension(R.dimen.tab_strip_circle_gap);

        // Step from the start of one dot to the start of the next.
        period = circleSize + circleGap;

        color = context.getResources().
                getColor(R.color.primary_color, null);

        path = new Path();
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();

        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(circleSize);
        paint.setStyle(Paint.Style.STROKE);
        Path circle = new Path();
        // The circle spans x from 0 to circleSize around y 0, so each stamp starts exactly where
        // it is placed on the line.
        circle.addCircle(radius, 0, radius, Path.Direction.CW);

        // Phase 0 places the first dot at the line's start.
        paint.setPathEffect(new PathDashPathEffect(circle, period, 0, PathDashPathEffect.Style.ROTATE));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Number of whole periods that fit; a width below one period leaves the path as it was.
        int count = (int) (getMeasuredWidth() / period);
        if (count != 0) {

            int lineLength;
            // Example with size 4, gap 6: width 47 gives count 4 and remainder 7, so length 44
            // holds five dots; width 42 gives remainder 2, so length 34 holds four.
            if (getMeasuredWidth() % period >= circleSize) {
                lineLength = (int) (count * period + circleSize);
            } else {
                lineLength = (int) (count * period - circleGap);
            }

            // Clears the old line so remeasuring does not add a second one.
            path.reset();

            //center the line absolutely
            path.moveTo((getMeasuredWidth() - lineLength) / 2, getMeasuredHeight() / 2);

            // adding a line
            path.lineTo((getMeasuredWidth() - lineLength) / 2 + lineLength, getMeasuredHeight() / 2);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draws nothing while the path is still empty.
        canvas.drawPath(path, paint);
    }


}
