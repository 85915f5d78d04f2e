/*
 * Declares a heading group that always reports itself disabled, while isDisabledState still uses
 * the inherited own, parent and dependency flags. The state it passes to its children follows
 * those flags, not the heading's fixed false.
 */
package com.samsung.android.support.sesl.component.preference;

import android.content.Context;
import android.util.AttributeSet;

public class SeslPreferenceCategory extends SeslPreferenceGroup {
    public SeslPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public SeslPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SeslPreferenceCategory(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.preferenceCategoryStyle);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean isDisabledState() {
        return !super.isEnabled();
    }
}
