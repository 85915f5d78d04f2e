/*
 * Rescales the text size when the view is built: it converts the current pixel size back to scaled
 * units, passes that value through TextSizeUtils, and applies the result.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.samsung.android.app.simplesharing.linksharing.common.util.TextSizeUtils;

/**
 * Use this TextView to apply large font size for regular text.
 */
public class LargeTextView extends TextView {

    public LargeTextView(Context context) {
        this(context, null);
    }

    public LargeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        adjustTextSize();
    }

    public LargeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        adjustTextSize();
    }

    private void adjustTextSize() {
        // Dividing pixels by scaledDensity gives the size in sp, for example 42 px at a
        // scaledDensity of 3 gives 14. The result is applied as DIP, so the user's font scale is
        // not applied a second time.
        float textSize = this.getTextSize() / this.getContext().getResources().getDisplayMetrics().scaledDensity;
        float finalSize = TextSizeUtils.getAdjustedTextSize(this.getContext(), textSize);
        this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, finalSize);
    }
}
