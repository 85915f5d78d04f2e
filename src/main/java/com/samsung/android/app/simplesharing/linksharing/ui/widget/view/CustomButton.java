/*
 * Button that reads one integer attribute from its XML declaration and passes it to ViewStyler,
 * which styles the button's font.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.samsung.android.app.simplesharing.AppStyleables;
import com.samsung.android.app.simplesharing.linksharing.common.util.ViewStyler;

public class CustomButton extends Button {


    public CustomButton(Context context) {
        // Delegates with null attributes, so the style value falls back to its default of 0.
        this(context, null);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle(context, attrs);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyStyle(context, attrs);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyStyle(context, attrs);
    }

    /**
     * Reads index 0 of the CustomButton styleable as the typeface value, with 0 when it is absent.
     * The TypedArray is recycled before styling because only that single integer is needed.
     */
    private void applyStyle(Context context, AttributeSet attrs) {
        final TypedArray array = context.obtainStyledAttributes(attrs, AppStyleables.CustomStyleables.CustomButton);
        int typefaceVal = array.getInt(0, 0);
        array.recycle();
        ViewStyler.applyStyle(context, this, typefaceVal);
    }
}
