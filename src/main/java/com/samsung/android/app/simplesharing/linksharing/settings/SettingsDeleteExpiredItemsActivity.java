/*
 * Screen with one switch that turns deletion of expired items on or off. onCreate inflates the
 * layout and toolbar and finds the views. Each onResume shows the stored state from DeletePolicy
 * and attaches a listener that writes the new state to default shared preferences, updates the
 * status text, starts RemoveItemsService when deletion is turned on and logs the change. On
 * tablets in landscape, the content width is narrowed each time the layout or configuration is set
 * up.
 */
package com.samsung.android.app.simplesharing.linksharing.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toolbar;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.AppLog;
import com.samsung.android.app.simplesharing.linksharing.util.DeviceFeatures;
import com.samsung.android.app.simplesharing.linksharing.util.DeletePolicy;
import com.samsung.android.app.simplesharing.linksharing.util.AnalyticsLogger;
import com.samsung.android.app.simplesharing.linksharing.util.DisplayUtils;
import com.samsung.android.app.simplesharing.linksharing.service.RemoveItemsService;

/**
 * This class show activity of setting for delete expired items.
 */
public class SettingsDeleteExpiredItemsActivity extends Activity {
    private Switch deleteSwitch;
    private Context context;
    private TextView statusText;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so that the anonymous listener in onResume can start the service and so the
        // preferences can be fetched.
        context = this;
        setContentView(R.layout.settings_delete_expired_items_layout);
        // Must run after setContentView, because it looks up views in the inflated layout.
        adjustLayoutForDisplay();

        Toolbar appToolBar = findViewById(R.id.toolbar);
        setActionBar(appToolBar);

        //Set the ActionBar properly
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.delete_expired_files));
        }

        DisplayUtils.updateWindowFlags(getWindow(), DisplayUtils.isLandscape(getResources()));

        // Initialize
        deleteSwitch = this.findViewById(R.id.switch_button);
        statusText = findViewById(R.id.switch_text);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adjustLayoutForDisplay();
        // The stored state is shown before the new listener is attached, so on the first resume no
        // listener is there to write the value back or start the service.
        setSwitchStatus(DeletePolicy.isDeleteExpiredItemsOn());
        deleteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The key is written directly with apply, which saves in the background.
                // setSwitchStatus then changes only the text, because the switch is already at
                // isChecked.
                preferences.edit().putBoolean("pref_key_delete_expired_items", isChecked)
                        .apply();
                setSwitchStatus(isChecked);

                // Only turning deletion on starts RemoveItemsService; turning it off writes the
                // preference and stops nothing.
                if (isChecked) {
                    Intent intent = new Intent(context, RemoveItemsService.class);
                    context.startService(intent);
                }

                AnalyticsLogger.logEventDetail(AnalyticsLogger.SA_DELETE_EXPIRED_ON_OFF, AnalyticsLogger.getOnOffDetail(isChecked));
            }
        });

        AnalyticsLogger.logScreen(AnalyticsLogger.SA_DELETE_EXPIRED_SCREEN);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        switch (item.getItemId()) {
            case android.R.id.home:
                AppLog.debug("onOptionsItemSelected : Navi up", "SettingsDeleteExpiredItemsActivity");
                // The up arrow acts as back, so it closes this screen instead of going to a parent
                // screen.
                onBackPressed();
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }

        return retValue;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs when a configuration change is delivered to this activity, so a rotation can narrow
        // the content again or leave it as it is.
        adjustLayoutForDisplay();
    }

    /**
     * Sets the state of switch to delete expired items.
     *
     * @param isDeleteOn whether ON or OFF.
     */
    private void setSwitchStatus(boolean isDeleteOn) {
        AppLog.info("setSwitchStatus. isDeleteOn : " + isDeleteOn, "SettingsDeleteExpiredItemsActivity");
        deleteSwitch.setChecked(isDeleteOn);
        statusText.setText(isDeleteOn ? R.string.on : R.string.off);
    }

    /**
     * Adjusts the layout to tablet specific.
     */
    private void adjustLayoutForDisplay() {

        DisplayUtils.updateWindowFlags(getWindow(), DisplayUtils.isLandscape(getResources()));
        // Only a tablet in landscape is resized; other devices keep the widths from the layout
        // file.
        if (DeviceFeatures.isTablet() && DisplayUtils.isLandscape(getResources())) {
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            RelativeLayout titleLayout = findViewById(R.id.sub_app_bar_layout);
            View scrollView = findViewById(R.id.scroll_view);
            // Width is set to the display height, which is the shorter side in landscape; a
            // 2560x1600 display gives title and content areas 1600 pixels wide.
            titleLayout.getLayoutParams().width = outMetrics.heightPixels;
            scrollView.getLayoutParams().width = outMetrics.heightPixels;
        }
    }
}
