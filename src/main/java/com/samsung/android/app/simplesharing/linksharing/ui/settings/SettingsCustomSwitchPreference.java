/*
 * Subclasses SeslSwitchPreferenceScreen and adds no behaviour: each of its four constructors
 * passes its arguments unchanged to the matching superclass constructor, so the type can be named
 * in preference XML or built in code.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.settings;

import android.content.Context;
import android.support.v7.preference.SeslSwitchPreferenceScreen;
import android.util.AttributeSet;

public class SettingsCustomSwitchPreference extends SeslSwitchPreferenceScreen {


    public SettingsCustomSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public SettingsCustomSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SettingsCustomSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsCustomSwitchPreference(Context context) {
        super(context);
    }

}
