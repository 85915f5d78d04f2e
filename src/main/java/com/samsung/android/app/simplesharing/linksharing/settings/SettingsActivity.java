/*
 * Hosts the settings screen and applies a tablet-specific layout on create, resume and every
 * configuration change. A "from_broker" launch extra changes Up navigation: instead of going back,
 * the screen closes and BrokerNavigator.launch is called.
 */
package com.samsung.android.app.simplesharing.linksharing.settings;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toolbar;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.BaseActivity;
import com.samsung.android.app.simplesharing.linksharing.common.AppLog;
import com.samsung.android.app.simplesharing.linksharing.util.AnalyticsLogger;
import com.samsung.android.app.simplesharing.linksharing.util.BrokerNavigator;
import com.samsung.android.app.simplesharing.linksharing.util.DeviceFeatures;
import com.samsung.android.app.simplesharing.linksharing.util.DisplayUtils;

public class SettingsActivity extends BaseActivity {
    /**
     * Read once in onCreate from the launch extras; false when there are no extras or the key is
     * absent.
     */
    private boolean fromBroker = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before applyWindowStyle, which reads currentActivity to resolve colours.
        currentActivity = this;
        setContentView(R.layout.settings_layout);

        // Runs before the toolbar is set up, so the tablet sizing is in place when the views are
        // laid out.
        applyWindowStyle();

        // Whether this activity was launched from the broker, which changes the up navigation
        Intent intent = getIntent();
        if (intent != null) {
            Bundle arguments = intent.getExtras();
            if (arguments != null) {
                fromBroker = arguments.getBoolean("from_broker", false);
            }
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setActionBar(toolbar);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            Resources res = getResources();
            actionBar.setTitle(res.getString(R.string.sharelink_settings, res.getString(R.string.app_name)));
        }

        DisplayUtils.adjustWindow(getWindow(), DisplayUtils.isLandscape(getResources()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume, so the layout matches the current orientation after returning
        // from another screen.
        applyWindowStyle();
        AnalyticsLogger.logScreen(AnalyticsLogger.SA_SETTINGS_SCREEN);
        refreshState();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch(item.getItemId()) {
            case android.R.id.home:
                AppLog.info("onOptionsItemSelected : Navi up", "SettingsActivity");

                // From the broker: close this screen and launch the broker screen, rather than
                // returning to whatever is under this screen.
                if(fromBroker) {
                    closeScreen();
                    BrokerNavigator.launch(currentActivity,true);
                }else {
                    onBackPressed();
                }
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
        applyWindowStyle();
    }

    private void applyWindowStyle() {
        // Only tablets get the resized fragment and colours; other devices only have their window
        // adjusted.
        if(DeviceFeatures.isTablet()){
            DisplayUtils.adjustWindow(getWindow(), DisplayUtils.isLandscape(getResources()));

            LinearLayout settingsRootLayout = (LinearLayout) findViewById(R.id.settings_layout);
            View fragmentLayout = findViewById(R.id.settings_fragment);
            // In landscape the display height is the shorter side, so the fragment gets that width
            // and the root background gets the landscape colour around it.
            if (DisplayUtils.isLandscape(getResources())){
                Display display = getWindowManager().getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);

                int width = outMetrics.heightPixels;
                fragmentLayout.getLayoutParams().width = width;
                settingsRootLayout.setBackgroundColor(ContextCompat.getColor(currentActivity, R.color.settings_bg_landscape));
            }
            // On tablets the fragment background is set in both orientations, but the width above
            // changes only in landscape.
            fragmentLayout.setBackgroundColor(ContextCompat.getColor(currentActivity, R.color.actionbar_bg_color));
        }else{
            DisplayUtils.adjustWindow(getWindow(), DisplayUtils.isLandscape(getResources()));
        }
    }
}
