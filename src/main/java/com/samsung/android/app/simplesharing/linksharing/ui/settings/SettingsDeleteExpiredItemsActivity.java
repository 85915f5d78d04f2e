/*
 * Hosts the delete-expired-items settings: a master on/off row above a
 * SettingsDeleteExpiredItemsFragment holding the detailed options. onCreate wires the toolbar,
 * fragment and switch views. onResume reloads the switch state from PrefManager and installs the
 * row's tap handler, which writes the preference, restyles the row and may start
 * RemoveItemsService. updateMasterSwitch keeps the switch, status text, colours and the fragment's
 * enabled state in step. updateLayoutForScreen adjusts content width on tablets and window mode
 * elsewhere, and runs on create, resume and configuration change.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import com.samsung.android.support.sesl.component.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.util.DeviceUtil;
import com.samsung.android.app.simplesharing.linksharing.common.util.PrefManager;
import com.samsung.android.app.simplesharing.linksharing.common.util.AnalyticsLogger;
import com.samsung.android.app.simplesharing.linksharing.common.util.DisplayUtils;
import com.samsung.android.app.simplesharing.linksharing.working.service.RemoveItemsService;

/**
 * An Activity for delete expired items option settings.
 */

public class SettingsDeleteExpiredItemsActivity extends AppCompatActivity {

    private  Context context;
    private RelativeLayout masterSwitchLayout;
    private SwitchCompat masterSwitch;
    private TextView statusText;
    private SettingsDeleteExpiredItemsFragment fragment;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        setContentView(R.layout.settings_delete_expired_items_layout);
        // Runs before the view fields are assigned, which is why updateLayoutForScreen looks up
        // its own views instead of using them.
        updateLayoutForScreen();

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.delete_expired_files));
        }
        DisplayUtils.applyWindowMode(getWindow(), DisplayUtils.isLandscape(getResources()));

        FragmentManager fm = getSupportFragmentManager();
        // The fragment comes from the inflated layout and may be null if none is attached under
        // that id; updateMasterSwitch checks for this.
        fragment = (SettingsDeleteExpiredItemsFragment) fm.findFragmentById(R.id.settings_delete_fragment);

        masterSwitchLayout = (RelativeLayout) findViewById(R.id.master_switch_layout);
        masterSwitch = (SwitchCompat) findViewById(R.id.switch_button);
        masterSwitch.seslSetTrackStrokeColor(getResources().getColor(R.color.delete_expired_switch_stroke_color, null));

        statusText = (TextView) findViewById(R.id.switch_text);

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    protected void onResume() {
        super.onResume();
        updateLayoutForScreen();
        // The switch and the fragment's enabled state are refreshed from PrefManager on every
        // resume, so a change made elsewhere shows on return.
        updateMasterSwitch(PrefManager.isDeleteExpiredItemsEnabled());

        // The whole row takes the tap, not only the switch; the listener is set again on each
        // resume and replaces the previous one.
        masterSwitchLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The new state is the opposite of what the switch shows now, so a tap while it
                // reads on turns the option off.
                boolean draggedState = !masterSwitch.isChecked();
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so later reads in this process see the new value.
                prefs.edit().putBoolean("pref_key_delete_expired_items", draggedState).apply();
                updateMasterSwitch(draggedState);

                // Only turning the option on starts RemoveItemsService; turning it off starts
                // nothing here.
                if (draggedState) {
                    Intent intent = new Intent(context, RemoveItemsService.class);
                    context.startService(intent);
                }
                AnalyticsLogger.logEvent(AnalyticsLogger.SA_DELETE_EXPIRED_ON_OFF, AnalyticsLogger.toOnOff(draggedState));
            }
        });
        AnalyticsLogger.logScreen(AnalyticsLogger.SA_DELETE_EXPIRED_SCREEN);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                Logger.debug("onOptionsItemSelected : Navi up", "SettingsDeleteExpiredItemsActivity");
                AnalyticsLogger.logEvent(AnalyticsLogger.SA_DELETE_EXPIRED_UP_BUTTON);
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutForScreen();
    }

    private void updateMasterSwitch(boolean isChecked) {
        Logger.info("updateMasterSwitch. isChecked : " + isChecked, "SettingsDeleteExpiredItemsActivity");
        masterSwitch.setChecked(isChecked);
        statusText.setText(isChecked ? R.string.on : R.string.off);

        // mutate() gives this view its own drawable state, so the colour change does not spread to
        // other views sharing the same background resource; the cast fails if the layout's
        // background is not a GradientDrawable.
        GradientDrawable background = (GradientDrawable) masterSwitchLayout.getBackground();
        background.mutate();
        background.setColor(isChecked ? getResources().getColor(R.color.delete_expired_on_color, null)
                    : getResources().getColor(R.color.delete_expired_off_color, null));

        statusText.setTextColor(isChecked ? getResources().getColor(R.color.delete_expired_switch_text_on_color, null)
                    : getResources().getColor(R.color.delete_expired_switch_text_off_color, null));

        // Options in the fragment can be changed only while the master switch is on.
        if (fragment != null) {
            fragment.getPreferenceScreen().setEnabled(isChecked);
        }
    }

    private void updateLayoutForScreen() {
        // Tablets keep the window mode and instead set the content width; other devices pass the
        // orientation to DisplayUtils.applyWindowMode.
        if (DeviceUtil.isTablet()) {
            RelativeLayout masterSwitchLayout = (RelativeLayout) findViewById(R.id.master_switch_layout);
            View mScrollView = findViewById(R.id.scroll_view);

            if (DisplayUtils.isLandscape(getResources())) {
                Display defaultDisplay = getWindowManager().getDefaultDisplay();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                defaultDisplay.getMetrics(displayMetrics);
                // In landscape the height is the shorter side, so both views get a width equal to
                // it; for example, a 2560 by 1600 pixel landscape display gives them a width of
                // 1600 pixels.
                masterSwitchLayout.getLayoutParams().width = displayMetrics.heightPixels;
                mScrollView.getLayoutParams().width = displayMetrics.heightPixels;

            } else {
                // In portrait they return to full width, which undoes a landscape width left over
                // from before rotation.
                masterSwitchLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                mScrollView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        } else {
            DisplayUtils.applyWindowMode(getWindow(), DisplayUtils.isLandscape(getResources()));
        }
    }
}
