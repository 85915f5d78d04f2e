/*
 * Top-level settings screen that hosts SettingsFragment and decides where back and Up lead. On
 * first creation it reads an entering mode and a restricted-mode flag from the launch extras. It
 * saves both in onSaveInstanceState and restores them on recreation, so the navigation choice
 * survives rotation. With ENTERING_FROM_EXIT, Up goes to the main screen. With mode 0 and
 * launchableApp set, back goes there while the app is not restricted. Every other case uses normal
 * back handling.
 */
package com.samsung.android.app.simplesharing.presentation.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.databinding.g_2;
import androidx.fragment.app.r;

import com.samsung.android.app.simplesharing.ui.LayoutIds;
import com.samsung.android.app.simplesharing.ui.MenuIds;
import com.samsung.android.app.simplesharing.ui.base.BaseActivity;
import com.samsung.android.app.simplesharing.ui.common.util.AppModeUtils;
import com.samsung.android.app.simplesharing.ui.common.util.NavigationUtils;
import com.samsung.android.app.simplesharing.ui.common.util.WindowUtils;
import com.samsung.android.app.simplesharing.ui.common.util.analytics.Analytics;
import com.samsung.android.app.simplesharing.ui.databinding.ActivitySettingsBinding;
import com.samsung.android.app.simplesharing.util.Logger;

public class SettingsActivity extends BaseActivity {
    private static final String TAG = "SettingsActivity";
    private static final String EXTRAS_ENTERING_MODE = "setting_entering_mode";
    private static final String SAVED_ENTERING_MODE = "enter_mode";
    private static final String SAVED_LAUNCHABLE_APP = "launchable_app";
    private static final int ENTERING_FROM_EXIT = 1;
    private static final int DEFAULT_ENTERING_MODE = 2;

    private ActivitySettingsBinding binding;

    /**
     * Stays at DEFAULT_ENTERING_MODE when the activity starts without extras, or with extras that
     * lack the key.
     */
    private int enterMode = DEFAULT_ENTERING_MODE;
    private boolean launchableApp;

    private void setupToolbar() {
        E(binding.toolbarInclude.toolbar);

        androidx.appcompat.app.a_2 actionBar = x();
        if (actionBar != null) {
            actionBar.s(true);
        }
    }

    @Override
    public void onBackPressed() {
        // launchableApp holds the restricted-mode result taken at first creation, while the last
        // check reads the mode now, so this branch depends on both readings.
        if (enterMode == 0 && launchableApp && !AppModeUtils.isRestrictedMode(this)) {
            J();
            NavigationUtils.navigateToMain(this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        c.a.a_2.a(this);
        super.onCreate(savedInstanceState);

        Logger.i(TAG, "onCreate");

        // On failure it returns before binding the layout, so binding stays null and neither the
        // fragment nor the toolbar is set up.
        if (Preconditions.isInvalid()) {
            Logger.e(TAG, "Invalid Precondition");
            J();
            return;
        }
        binding = g_2.g(this, LayoutIds.activity_settings);

        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent != null) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    enterMode = extras.getInt(EXTRAS_ENTERING_MODE, DEFAULT_ENTERING_MODE);
                    // Read only when extras exist; otherwise launchableApp stays false.
                    launchableApp = AppModeUtils.isRestrictedMode(SettingsActivity.this);
                }
            }

            r transaction = o().i();
            transaction.o(MenuIds.settings_fragment, SettingsFragment.newInstance());
            transaction.h();
        } else {
            // getInt and getBoolean fall back to 0 and false if a key is missing.
            enterMode = savedInstanceState.getInt(SAVED_ENTERING_MODE);
            launchableApp = savedInstanceState.getBoolean(SAVED_LAUNCHABLE_APP);
        }

        setupToolbar();
        WindowUtils.configureWindow(getWindow(), getResources(), isInMultiWindowMode());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Analytics.trackClick("600", "001");
            if (enterMode == ENTERING_FROM_EXIT) {
                J();
                NavigationUtils.navigateToMain(this);
            } else {
                // Other modes defer to onBackPressed, so mode 0 can still reach the main screen
                // through that method.
                onBackPressed();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreen("600");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(SAVED_ENTERING_MODE, enterMode);
        outState.putBoolean(SAVED_LAUNCHABLE_APP, launchableApp);
        super.onSaveInstanceState(outState);
    }
}
