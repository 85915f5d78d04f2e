package com.samsung.android.support.sesl.component.preference.internal;

import android.content.Context;
import android.util.AttributeSet;

import com.samsung.android.support.sesl.component.preference.SeslPreference;

/**
 * Base of a preference whose value is a set of the entries picked from a list.
 */
public abstract class SeslAbstractMultiSelectListPreference extends SeslPreference {

    public SeslAbstractMultiSelectListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
