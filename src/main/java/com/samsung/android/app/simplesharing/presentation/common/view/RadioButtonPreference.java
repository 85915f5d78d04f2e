/*
 * Checkbox preference drawn with a radio-button widget that cannot be unchecked by a click. A
 * click on an already checked item is ignored, so only clicking an unchecked one changes state.
 */
package com.samsung.android.app.simplesharing.presentation.common.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.CheckBoxPreference;

import com.samsung.android.app.simplesharing.ui.LayoutIds;

public class RadioButtonPreference extends CheckBoxPreference {
    public RadioButtonPreference(Context context) {
        this(context, null);
    }

    public RadioButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setWidgetLayoutResource(LayoutIds.preference_widget_radiobutton);
    }

    public RadioButtonPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setWidgetLayoutResource(LayoutIds.preference_widget_radiobutton);
    }

    @Override
    public void onClick() {
        // Skipping super keeps the value checked and sends no change on a repeated tap.
        if (isChecked()) {
            return;
        }

        super.onClick();
    }
}
