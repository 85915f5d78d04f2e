/*
 * A SwitchPreference whose value changes only through its switch widget, never through a tap on
 * the row. The preference's change listener can veto a change, and a vetoed change flips the
 * widget back. Every constructor installs the same widget layout.
 */
package com.samsung.android.app.simplesharing.settings;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.common.Logger;

public class SettingsCustomSwitchPreference extends SwitchPreference implements CompoundButton.OnCheckedChangeListener {

    public SettingsCustomSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setWidgetLayoutResource(R.layout.preference_widget_divider_switch);
    }

    public SettingsCustomSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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
     * Empty on purpose, which overrides the base toggle on row clicks.
     */
    @Override
    protected void onClick() {
        // Clicks on the row itself do nothing; only the switch toggles the value.
    }

    @Override
    protected void onBindView(View view) {
        Logger.d("onBindView.", "SettingsCustomSwitchPreference");
        Switch sw = (Switch) view.findViewById(R.id.switch_view);

        if (sw != null) {
            // Detaches this listener before syncing the widget, so the programmatic setChecked
            // does not run onCheckedChanged and call the change listener.
            sw.setOnCheckedChangeListener(null);

            sw.setChecked(isChecked());

            sw.setOnCheckedChangeListener(this);
        }
        super.onBindView(view);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Logger.d("onCheckedChanged. isChecked : " + isChecked, "SettingsCustomSwitchPreference");

        // If the listener accepts, the new state is persisted and the widget is kept in step.
        // Otherwise the widget is set back to the opposite state.
        if (callChangeListener(isChecked)) {
            setChecked(isChecked);
            buttonView.setChecked(isChecked);
        } else {
            buttonView.setChecked(!isChecked);
        }
    }
}
