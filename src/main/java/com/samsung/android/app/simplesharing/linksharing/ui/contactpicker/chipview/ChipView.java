/*
 * Lays chip views out left to right and wraps them into rows, then sizes a companion
 * ChipScrollView to show at most two or three rows. onMeasure records each row's height in
 * rowBreaks, and onLayout reads that list to step down row by row, mirroring x positions for
 * right-to-left layouts. The scroll view's height is min(rows * rowHeight, maxHeight). It is set
 * directly when chips are added or removed, or animated after a layout. A scroll view must be set
 * before chips change and before any layout with animation enabled, because those paths
 * dereference it. The adapter is registered as an observer, but update does nothing.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.contactpicker.chipview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ChipView extends ViewGroup implements Observer {

    private static final String TAG = ChipView.class.getSimpleName();

    public ChipAdapter adapter;
    private ChipScrollView scrollView;
    /**
     * One entry per row, each holding that row's height; its size is the row count that drives the
     * scroll view height.
     */
    private List<Integer> rowBreaks;

    // dimensions
    private int maxHeight = -1;
    private int rowHeight = -1;
    private int maxRows = 3;
    private Context context;
    private boolean scrollAnimation = true;

    public ChipView(Context context) {
        super(context);
        init(context);
    }

    public ChipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public ChipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context) {
        this.context = context;
        rowBreaks = new ArrayList<>();

        rowHeight = (int) this.context.getResources().getDimension(R.dimen.scrollView_maxRowHeight);
        updateMaxRows();
    }

    public void setScrollView(ChipScrollView scrollView) {
        this.scrollView = scrollView;
        updateScrollViewHeight();
    }

    /**
     * Sets an explicit height without consulting the current rows, unlike setScrollView.
     */
    public void attachScrollView(ChipScrollView scrollView, int height) {
        this.scrollView = scrollView;
        ViewGroup.LayoutParams layParams = this.scrollView.getLayoutParams();
        layParams.height = height;
        this.scrollView.setLayoutParams(layParams);
    }

    public void setAdapter(ChipAdapter adapter) {
        this.adapter = adapter;
        // Drops the adapter's earlier observers, so this view ends up as its only listener.
        adapter.deleteObservers();
        adapter.addObserver(this);
    }

    /**
     * @param scrollAnimation if true, the scroll view height is animated after each layout.
     */
    public void setScrollAnimation(boolean scrollAnimation) {
        this.scrollAnimation = scrollAnimation;
    }

    public void updateMaxRows() {
        // Landscape allows 2 rows and portrait 3; with a 40 px row the cap is 80 or 120. Call this
        // again after an orientation change.
        this.maxRows = DisplayUtils.isLandscape(getResources()) ? 2 : 3;
        maxHeight = rowHeight * maxRows;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default measure sets the measured width from the spec, and that width serves as the
        // row width below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        rowBreaks.clear();

        // Example with width 300, no padding and three chips 120 wide and 40 high: 0+120 and
        // 120+120 fit, 240+120 wraps and adds 40, and the last chip adds 40, giving rowBreaks [40,
        // 40] and height 80.
        int newWidth = 0;
        int newHeight = 0;
        int rowHeight = 0;
        int x = 0;
        int availableWidth = getMeasuredWidth();

        newWidth = availableWidth;
        newHeight += getPaddingTop() + getPaddingBottom();
        x += getPaddingLeft();
        // With no children the list stays empty and the height is only the vertical padding.
        int childCount = getChildCount();
        int i = 0;
        for (; i < childCount; i++) {
            View child = getChildAt(i);
            ViewGroup.MarginLayoutParams childLayoutParams = (MarginLayoutParams) child.getLayoutParams();
            final boolean lastChild = i == childCount - 1;

            if (child.getVisibility() == View.GONE) {
                // A hidden last child still closes the open row.
                if (lastChild) {
                    rowBreaks.add(rowHeight);
                }
                continue;
            }

            int childWidth = child.getMeasuredWidth() + childLayoutParams.leftMargin + childLayoutParams.rightMargin;
            int childHeight = child.getMeasuredHeight() + childLayoutParams.topMargin;

            // tallest child seen so far, kept across rows
            rowHeight = Math.max(rowHeight, childHeight + childLayoutParams.bottomMargin);
            // A chip wider than the row widens the measured width, so it always fits a row by
            // itself.
            if (childWidth > newWidth) {
                newWidth = childWidth;
            }

            // onLayout applies the same test, so its rows match the entries recorded here.
            if ((x + childWidth + getPaddingRight()) > newWidth) {
                // new row
                rowBreaks.add(rowHeight);
                x = childWidth + getPaddingLeft();
            } else {
                // continue on same line
                x += childWidth;
            }
            if (lastChild) {
                // end last row
                rowBreaks.add(rowHeight);
            }
        }

        for (Integer h : rowBreaks) {
            newHeight += h;
        }

        setMeasuredDimension(newWidth, newHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Relies on rowBreaks from the latest onMeasure.
        int availableWidth = getMeasuredWidth();

        int childCount = getChildCount();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int currentRow = 0;
        int thisRow = rowBreaks.size() > 0 ? rowBreaks.get(0) : 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            MarginLayoutParams childLayoutParams = (MarginLayoutParams) child.getLayoutParams();

            if (child.getVisibility() == View.GONE) {
                continue;
            }

            int childWidth = child.getMeasuredWidth() + childLayoutParams.leftMargin + childLayoutParams.rightMargin;
            int childHeight = child.getMeasuredHeight() + childLayoutParams.topMargin + childLayoutParams.bottomMargin;

            if (childWidth > availableWidth) {
                availableWidth = childWidth;
            }

            if ((x + childWidth + getPaddingRight()) > availableWidth) {
                // move down by the height recorded for this row
                y += thisRow;
                currentRow++;
                if (rowBreaks.size() > currentRow) {
                    thisRow = rowBreaks.get(currentRow);
                } else {
                    thisRow = 0;
                }
                x = getPaddingLeft() + childWidth;
            } else {
                x += childWidth;
            }

            // x is now the slot's right edge, so this value is the slot's left edge.
            final int actualRight = x - childWidth;
            final int actualTop = y + childLayoutParams.topMargin;
            final int actualBottom = y + childHeight - childLayoutParams.bottomMargin;

            // Mirrors the slot across the width; with width 300 and no margins, the slot 0 to 120
            // becomes 180 to 300.
            if (DisplayUtils.isRtl(context)) {
                child.layout(availableWidth - x + childLayoutParams.rightMargin, actualTop, availableWidth - actualRight - childLayoutParams.leftMargin, actualBottom);
            } else {
                child.layout(actualRight + childLayoutParams.leftMargin, actualTop, x - childLayoutParams.rightMargin, actualBottom);
            }

        }
        if (scrollAnimation) {
            animateScrollViewHeight();
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // The layout code casts every child's params to MarginLayoutParams, so all three factories
        // produce that type.
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    public void update(Observable observable, Object o) {
    }

    // Manage children
    @Override
    public void addView(View child) {
        super.addView(child);
    }

    @Override
    public void removeViewAt(int i) {
        // Runs before removal, so the height comes from the rows of the previous measure.
        updateScrollViewHeight();
        super.removeViewAt(i);
    }

    // Manage children
    @Override
    public void removeView(View child) {
        super.removeView(child);
    }

    public void addChips(List<View> views) {
        // Sets the height from the current rows before the new chips are measured.
        updateScrollViewHeight();
        // disable animation while items are added
        scrollAnimation = false;

        for (View view : views) {
            addView(view);
        }
        scrollAnimation = true;

        // scroll to the bottom after a short delay
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        }, 300);
    }

    public void removeChips(List<View> views) {
        updateScrollViewHeight();
        // disable animation while items are removed
        scrollAnimation = false;

        for (View view : views) {
            removeView(view);
        }

        scrollAnimation = true;
    }

    private void updateScrollViewHeight() {
        // The row count times the resource row height, capped; 4 rows at 40 px with a 120 cap
        // gives 120, and no rows gives 0.
        int newHeight = Math.min(rowBreaks.size() * rowHeight, maxHeight);
        ViewGroup.LayoutParams layParams = scrollView.getLayoutParams();
        layParams.height = newHeight;
        scrollView.setLayoutParams(layParams);
    }

    private void animateScrollViewHeight() {
        // Starts from the current layout height, so a running change continues from wherever the
        // last frame left it.
        int layHeight = scrollView.getLayoutParams().height;
        int newHeight = Math.min(rowBreaks.size() * rowHeight, maxHeight);

        // When the height is already correct, no animator starts and the scroll view is not
        // frozen.
        if (newHeight != layHeight) {
            // scroll animation
            ValueAnimator valueAnimator = ValueAnimator.ofInt(layHeight, newHeight);
            Logger.debug("Animating from: " + layHeight + ", " + newHeight, TAG);

            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int animatedValue = (int) animation.getAnimatedValue();
                    // Each frame writes the height into the layout params, which requests a new
                    // layout of the scroll view.
                    ViewGroup.LayoutParams layParams = scrollView.getLayoutParams();
                    layParams.height = animatedValue;
                    scrollView.setLayoutParams(layParams);
                }
            });

            valueAnimator.setDuration(200);
            valueAnimator.setTarget(scrollView);
            valueAnimator.setInterpolator(new BounceInterpolator());
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(final Animator animation) {
                    // suspend the scroll view's own measuring while the height animates
                    scrollView.setMeasured(false);
                }

                @Override
                public void onAnimationEnd(final Animator animation) {
                    // Recomputes the target from the current rows, since chips may have changed
                    // during the 200 ms animation.
                    scrollView.setMeasured(true);

                    int mHeight = Math.min(rowBreaks.size() * rowHeight, maxHeight);
                    ViewGroup.LayoutParams layParams = scrollView.getLayoutParams();
                    layParams.height = mHeight;
                    scrollView.setLayoutParams(layParams);
                }

                @Override
                public void onAnimationCancel(final Animator animation) {
                }

                @Override
                public void onAnimationRepeat(final Animator animation) {

                }
            });
            valueAnimator.start();
        }
    }

}
