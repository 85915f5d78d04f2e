/*
 * Button that reads one integer style code from its XML attributes and passes it to ButtonStyler;
 * all four constructors run the same helper, which uses 0 when the attribute is absent.
 */
package com.samsung.android.app.simplesharing.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.samsung.android.app.simplesharing.AppAttrs;
import com.samsung.android.app.simplesharing.util.ButtonStyler;

public class CustomButton extends Button {

    public CustomButton(Context context) {
        this(context, null);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        a(context, attrs);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        a(context, attrs);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        a(context, attrs);
    }

    private void a(Context context, AttributeSet attributeSet) {

        TypedArray typedArray = context
                .obtainStyledAttributes(attributeSet, AppAttrs.Styleable.CustomButton);

        // Index 0 is the first attribute in the CustomButton styleable; the array is recycled
        // before styling because only this integer is needed.
        int type = typedArray.getInt(0, 0);
        typedArray.recycle();
        ButtonStyler.applyStyle(context, this, type);
    }

}
