/*
 * Base activity for settings screens. It closes the screen when Up is pressed and applies the
 * window mode for the new orientation on each configuration change it handles.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.settings;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.MenuItem;

import com.samsung.android.app.simplesharing.linksharing.common.util.DisplayUtils;

public class SettingsBaseActivity extends Activity {

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean result;
        if (menuItem.getItemId() == android.R.id.home) {
            // Calls finish rather than back navigation, so Up always closes this activity.
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(menuItem);
        }

        return result;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayUtils.applyWindowMode(getWindow(), DisplayUtils.isLandscape(getResources()));
    }
}
