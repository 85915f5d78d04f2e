/*
 * Shows one switch that turns automatic deletion of expired items on or off, with an On/Off label
 * beside it. Each resume sets the switch from PrefManager.isDeleteExpiredEnabled() and then
 * attaches a listener. The listener writes "pref_key_delete_expired_items", updates the label,
 * starts RemoveItemsService when the switch is turned on, and logs the change. applyLayoutWidth
 * runs at creation, on resume and on configuration change to set the theme and, on landscape
 * tablets, the content width.
 */
package com.samsung.android.app.simplesharing.settings;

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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toolbar;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.common.Logger;
import com.samsung.android.app.simplesharing.util.DeviceUtils;
import com.samsung.android.app.simplesharing.util.PrefManager;
import com.samsung.android.app.simplesharing.util.AnalyticsLogger;
import com.samsung.android.app.simplesharing.util.DisplayUtils;
import com.samsung.android.app.simplesharing.service.RemoveItemsService;

public class SettingsDeleteExpiredItemsActivity extends Activity {
    private static final String TAG = "SettingsDeleteExpiredItemsActivity";

    private Switch switchView;
    private TextView statusText;
    private Context context;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        setContentView(R.layout.settings_delete_expired_items_layout);
        applyLayoutWidth();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setActionBar(toolbar);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.delete_expired_files));
        }
        DisplayUtils.applyWindowTheme(getWindow(), DisplayUtils.isLandscape(getResources()));

        switchView = (Switch) findViewById(R.id.switch_button);
        statusText = (TextView) findViewById(R.id.switch_text);

        // The listener writes to the default shared preferences.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyLayoutWidth();

        // Runs before this resume's listener is attached. A listener from an earlier resume is
        // still attached at that point, and setChecked notifies it only when the value actually
        // changes.
        setSwitchStatus(PrefManager.isDeleteExpiredEnabled());

        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply() updates the in-memory preferences at once and writes them to disk in the
                // background.
                prefs.edit().putBoolean("pref_key_delete_expired_items", isChecked).apply();
                setSwitchStatus(isChecked);
                // Only turning the switch on starts the removal service, and turning it off starts
                // nothing.
                if (isChecked) {
                    Intent intent = new Intent(context, RemoveItemsService.class);
                    context.startService(intent);
                }

                AnalyticsLogger.logEventWithValue(AnalyticsLogger.SA_DELETE_EXPIRED_ON_OFF,
                        AnalyticsLogger.toStatus(isChecked));
            }

        });

        AnalyticsLogger.logScreen(AnalyticsLogger.SA_DELETE_EXPIRED_SCREEN);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                Logger.d("onOptionsItemSelected : Navi up", TAG);
                onBackPressed();
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }

        return retVal;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyLayoutWidth();
    }

    /**
     * Keeps the switch and its On/Off label in step from a single value.
     */
    private void setSwitchStatus(boolean isDeleteOn) {
        Logger.i("setSwitchStatus. isDeleteOn : " + isDeleteOn, TAG);
        switchView.setChecked(isDeleteOn);
        if (isDeleteOn) {
            statusText.setText(R.string.on);
        } else {
            statusText.setText(R.string.off);
        }
    }

    private void applyLayoutWidth() {
        DisplayUtils.applyWindowTheme(getWindow(), DisplayUtils.isLandscape(getResources()));

        if (DeviceUtils.isTablet() && DisplayUtils.isLandscape(getResources())) {
            WindowManager wm = getWindowManager();
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.sub_app_bar_layout);
            View scrollView = findViewById(R.id.scroll_view);
            ViewGroup.LayoutParams layoutParam = layout.getLayoutParams();
            // Both the app bar and the scroll view get the display height as their width. For
            // example, a 2560x1600 landscape tablet gives 1600 px. Phones and portrait layouts are
            // left unchanged.
            layoutParam.width = metrics.heightPixels;
            ViewGroup.LayoutParams layoutParam2 = scrollView.getLayoutParams();
            layoutParam2.width = metrics.heightPixels;
        }
    }
}
