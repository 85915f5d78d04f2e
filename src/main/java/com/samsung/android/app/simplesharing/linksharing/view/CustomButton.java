/*
 * CustomButton is a Button that reads one font style integer from its custom styleable attributes
 * and passes it to FontStyler; every constructor reaches applyStyle, the one-argument constructor
 * through the two-argument one.
 */
package com.samsung.android.app.simplesharing.linksharing.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.samsung.android.app.simplesharing.StyleResources;
import com.samsung.android.app.simplesharing.linksharing.util.FontStyler;

public class CustomButton extends Button {

    public CustomButton(Context context) {
        this(context, null);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle(context, attrs);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyle(context, attrs);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyStyle(context, attrs);
    }

    private void applyStyle(Context context, AttributeSet attrs) {

        TypedArray a = context.obtainStyledAttributes(attrs, StyleResources.Styleable.CustomButton);
        // Index 0 of the styleable array; 0 is used when the attribute is absent, and the int is
        // copied out before the array is recycled.
        int fontStyle = a.getInt(0, 0);
        a.recycle();

        FontStyler.applyFont(context, this, fontStyle);
    }
}
