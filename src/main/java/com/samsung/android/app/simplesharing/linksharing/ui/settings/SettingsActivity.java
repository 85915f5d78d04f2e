/*
 * Hosts the settings screen, titles the toolbar with the app name, and lays the content out for
 * phones or tablets. When the activity is started with the from_broker extra set, Up finishes
 * through prepareFinish and ActivityUtil.finishWithResult instead of normal back navigation.
 * applyLayout runs on create, on resume and on every configuration change it handles, so the
 * tablet landscape sizing is applied again after rotation. onResume also logs the screen and calls
 * refreshOnResume.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.settings;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.util.ActivityUtil;
import com.samsung.android.app.simplesharing.linksharing.common.util.AnalyticsLogger;
import com.samsung.android.app.simplesharing.linksharing.common.util.DeviceUtil;
import com.samsung.android.app.simplesharing.linksharing.common.util.DisplayUtils;
import com.samsung.android.app.simplesharing.linksharing.ui.BaseActivity;

public class SettingsActivity extends BaseActivity {

    private boolean fromBroker = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the shared currentActivity field before applyLayout, which uses it for its colour
        // lookups.
        currentActivity = this;
        setContentView(R.layout.settings_layout);
        applyLayout();

        Intent intent = getIntent();
        if (intent != null) {
            Bundle data = intent.getExtras();
            if (data != null) {
                // Stays false when there is no intent or no extras, which gives ordinary back
                // navigation.
                fromBroker = data.getBoolean("from_broker", false);
            }
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            Resources resources = getResources();
            // The title resource is a format string, and the app name is inserted into it.
            String title = resources.getString(R.string.sharelink_settings,
                    resources.getString(R.string.app_name));
            actionBar.setTitle(title);
        }
        DisplayUtils.applyWindowMode(getWindow(), DisplayUtils.isLandscape(getResources()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        applyLayout();
        AnalyticsLogger.logScreen(AnalyticsLogger.SA_SETTINGS_SCREEN);
        refreshOnResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean result = true;
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                Logger.debug("onOptionsItemSelected : Navi up", "SettingsActivity");
                AnalyticsLogger.logEvent(AnalyticsLogger.SA_SETTINGS_UP_BUTTON);
                if (fromBroker) {
                    // prepareFinish runs first, then finishWithResult closes the activity with a
                    // result of true for the caller.
                    prepareFinish();
                    ActivityUtil.finishWithResult(currentActivity, true);
                } else {
                    onBackPressed();
                }
                break;
            default:
                // Other items go to the base class and its return value is passed through. The
                // true start value applies only to the Up case.
                result = super.onOptionsItemSelected(menuItem);
                break;
        }
        return result;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyLayout();
    }

    private void applyLayout() {
        if (DeviceUtil.isTablet()) {
            DisplayUtils.applyWindowMode(getWindow(), DisplayUtils.isLandscape(getResources()));
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.settings_layout);
            View context = findViewById(R.id.settings_fragment);
            if (DisplayUtils.isLandscape(getResources())) {
                Display display = getWindowManager().getDefaultDisplay();
                DisplayMetrics displaymetrics = new DisplayMetrics();
                display.getMetrics(displaymetrics);
                // heightPixels is used as the width because in landscape the height is the shorter
                // side. On a 2560x1600 display the settings pane becomes 1600 pixels wide, and the
                // rest of the row shows the landscape background colour.
                int widthPixels = displaymetrics.heightPixels;
                context.getLayoutParams().width = widthPixels;
                linearLayout.setBackgroundColor(ContextCompat.getColor(currentActivity, R.color.settings_bg_landscape));
            }
            // The pane gets the action bar colour on tablets in either orientation.
            context.setBackgroundColor(ContextCompat.getColor(currentActivity, R.color.actionbar_bg_color));
        } else {
            // Phones only apply the window mode for the current orientation.
            DisplayUtils.applyWindowMode(getWindow(), DisplayUtils.isLandscape(getResources()));
        }
    }
}
