/*
 * Hosts the main settings screen with a toolbar action bar titled from the settings string. It
 * records whether it was opened with the "from_broker" extra, so that Up navigation goes through
 * NavigationUtil.finishToBroker instead of a back press. applyWindowLayout runs at creation, on
 * each resume and on each configuration change to set the window theme and, on tablets, the panel
 * width and colours. An assistant helper is created only when its feature flag is on, and it
 * follows onResume and onPause.
 */
package com.samsung.android.app.simplesharing.settings;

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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toolbar;

import com.samsung.android.app.simplesharing.BaseActivity;
import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.assistant.bixby.BixbyHelper;
import com.samsung.android.app.simplesharing.common.Logger;
import com.samsung.android.app.simplesharing.util.DeviceUtils;
import com.samsung.android.app.simplesharing.util.NavigationUtil;
import com.samsung.android.app.simplesharing.util.FeatureFlags;
import com.samsung.android.app.simplesharing.util.AnalyticsLogger;
import com.samsung.android.app.simplesharing.util.DisplayUtils;

public class SettingsActivity extends BaseActivity {
    private static final String TAG = "SettingsActivity";
    private BixbyHelper bixbyHelper;
    private boolean fromBroker = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before applyWindowLayout, because that method reads context for
        // ContextCompat.getColor.
        context = this;

        setContentView(R.layout.settings_layout);
        // Runs after setContentView, because it looks up views that exist only once the layout is
        // inflated.
        applyWindowLayout();

        Intent intent = getIntent();
        if (intent != null) {
            Bundle param = intent.getExtras();
            if (param != null) {
                // Defaults to false, so a missing extra or a null bundle leads to normal back
                // navigation.
                fromBroker = param.getBoolean("from_broker", false);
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
        DisplayUtils.applyWindowTheme(getWindow(), DisplayUtils.isLandscape(getResources()));

        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_BIXBY_SUPPORTED)) {
            // Stays null when the flag is off, and each lifecycle call checks for null first.
            bixbyHelper = new BixbyHelper(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        applyWindowLayout();
        AnalyticsLogger.logScreen(AnalyticsLogger.SA_SETTINGS_SCREEN);
        checkRegistered();
        if (bixbyHelper != null) {
            bixbyHelper.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bixbyHelper != null) {
            bixbyHelper.onPause();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                Logger.d("onOptionsItemSelected : Navi up", TAG);
                // When opened from the broker, the screen returns there through NavigationUtil and
                // closes itself rather than popping the back stack.
                if (fromBroker) {
                    NavigationUtil.finishToBroker(context, true);
                    finishActivity();
                } else {
                    onBackPressed();
                }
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
        applyWindowLayout();
    }

    /**
     * Both branches apply the window theme, and only tablets get the width and colour changes.
     */
    private void applyWindowLayout() {
        if (DeviceUtils.isTablet()) {
            DisplayUtils.applyWindowTheme(getWindow(), DisplayUtils.isLandscape(getResources()));

            LinearLayout settingsLayout = (LinearLayout) findViewById(R.id.settings_layout);
            View layout = findViewById(R.id.settings_fragment);
            if (DisplayUtils.isLandscape(getResources())) {
                WindowManager wm = getWindowManager();
                Display display = wm.getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                ViewGroup.LayoutParams params = layout.getLayoutParams();
                // Sets the panel width to the display height. For example, a 2560x1600 landscape
                // screen gives a 1600 px wide panel. The width is not reset when the device
                // returns to portrait.
                params.width = metrics.heightPixels;

                settingsLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.settings_bg_landscape));
            }
            // The fragment background is set on tablets in every orientation, and the landscape
            // background only in landscape.
            layout.setBackgroundColor(ContextCompat.getColor(context, R.color
                    .actionbar_bg_color));
        } else {
            DisplayUtils.applyWindowTheme(getWindow(), DisplayUtils.isLandscape(getResources()));
        }
    }
}
