/*
 * A dialog title text view that first measures normally and then checks whether its last line was
 * cut with an ellipsis. If it was, it allows up to two lines, reapplies the text size from the
 * theme's medium text appearance and measures again, so the new layout sets the final size.
 */
package com.samsung.android.support.sesl.component.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.samsung.android.app.simplesharing.R;

public class SeslDialogTitle extends TextView {
    public SeslDialogTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SeslDialogTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeslDialogTitle(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final Layout layout = getLayout();
        if (layout == null) return;
        final int lineCount = layout.getLineCount();
        // Nothing changes when there is no layout yet, no lines, or a last line that shows in
        // full, so titles that fit keep the first measure.
        if (lineCount <= 0 || layout.getEllipsisCount(lineCount - 1) <= 0) return;

        setSingleLine(false);
        setMaxLines(2);

        // The theme's textAppearanceMedium attribute is resolved, with TextAppearance.Medium as
        // the fallback style, and only the text size is read from it.
        TypedArray textAppearanceAttrs = getContext().obtainStyledAttributes(
                null, R.styleable.SeslTextAppearance,
                android.R.attr.textAppearanceMedium, android.R.style.TextAppearance_Medium);

        int textSize = textAppearanceAttrs
                .getDimensionPixelSize(R.styleable.SeslTextAppearance_android_textSize,
                        0);

        if (textSize != 0) {
            // Enforce the text size if it was explicitly specified.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        textAppearanceAttrs.recycle();

        // A second measure is needed because the line settings and text size set above change the
        // layout that the first measure produced.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
