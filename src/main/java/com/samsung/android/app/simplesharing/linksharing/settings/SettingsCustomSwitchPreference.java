/*
 * Preference row with a switch widget where only the switch itself changes state: tapping the row
 * does nothing, and each flip goes to the change listener, which can veto it. onBindView sets the
 * widget to the preference's checked state before it attaches this class as the widget's listener.
 */
package com.samsung.android.app.simplesharing.linksharing.settings;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.AppLog;

/**
 * This class is for SwitchPreference, Customized UI.
 */
public class SettingsCustomSwitchPreference extends SwitchPreference implements CompoundButton.OnCheckedChangeListener {

    public SettingsCustomSwitchPreference(Context context, AttributeSet attrs,
                                          int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        setWidgetLayoutResource(R.layout.preference_widget_divider_switch);
    }

    public SettingsCustomSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWidgetLayoutResource(R.layout.preference_widget_divider_switch);
    }

    public SettingsCustomSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.preference_widget_divider_switch);
    }

    public SettingsCustomSwitchPreference(Context context) {
        super(context);
        setWidgetLayoutResource(R.layout.preference_widget_divider_switch);
    }

    /**
     * Left empty so that a tap on the body of the row does not toggle the preference.
     */
    @Override
    protected void onClick() {

    }

    @Override
    protected void onBindView(View view) {
        AppLog.debug("onBindView.", "SettingsCustomSwitchPreference");
        Switch switchView = view.findViewById(R.id.switch_view);
        if (switchView != null) {
            // Removing the listener first keeps setChecked from calling onCheckedChanged while the
            // row is only being bound.
            switchView.setOnCheckedChangeListener(null);
            switchView.setChecked(isChecked());
            switchView.setOnCheckedChangeListener(this);
        }
        super.onBindView(view);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppLog.debug("onCheckedChanged. isChecked : " + isChecked, "SettingsCustomSwitchPreference");
        // When the listener rejects the change, the widget is flipped back, which calls this
        // method again with the opposite value. An accepted change is also stored as the
        // preference's own checked state.
        if (!callChangeListener(isChecked)) {
            buttonView.setChecked(!isChecked);
        } else {
            buttonView.setChecked(isChecked);
            setChecked(isChecked);
        }
    }
}
