/*
 * About screen: it hosts AboutFragment in about_container under a toolbar and adds an options menu
 * whose app-info item opens the contact-us flow. Both menu handlers record a click before they
 * act, and a screen view is logged on each resume.
 */
package com.samsung.android.app.simplesharing.presentation.settings;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.databinding.g_2;
import androidx.fragment.app.r;
import androidx.lifecycle.a0;

import com.samsung.android.app.simplesharing.ui.LayoutIds;
import com.samsung.android.app.simplesharing.ui.MenuIds;
import com.samsung.android.app.simplesharing.ui.MenuResources;
import com.samsung.android.app.simplesharing.ui.base.BaseActivity;
import com.samsung.android.app.simplesharing.ui.common.util.ContactUsLauncher;
import com.samsung.android.app.simplesharing.ui.common.util.WindowUtils;
import com.samsung.android.app.simplesharing.ui.common.util.analytics.Analytics;
import com.samsung.android.app.simplesharing.ui.databinding.ActivitySettingsAboutBinding;

public class SettingsAboutActivity extends BaseActivity {

    a0.a_2 viewModelFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        c.a.a_2.a(this);
        super.onCreate(savedInstanceState);

        // Only on first creation. On recreation the fragment manager restores the fragment it
        // already holds, and adding another would stack a duplicate in the container.
        if (savedInstanceState == null) {
            AboutFragment aboutFragment = AboutFragment.newInstance();
            r transaction = o().i();
            transaction.o(MenuIds.about_container, aboutFragment);
            transaction.h();
        }

        ActivitySettingsAboutBinding binding = g_2.g(this, LayoutIds.activity_settings_about);

        E(binding.toolbarInclude.toolbar);

        androidx.appcompat.app.a_2 actionBar = x();
        if (actionBar != null) {
            actionBar.s(true);
            actionBar.t(false);
        }

        WindowUtils.configureWindow(getWindow(), getResources(), isInMultiWindowMode());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuResources.about_app_info, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The int id is widened to a long here, and comparisons with the int ids still match
        // exactly.
        long itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            Analytics.trackClick("650", "001");
            onBackPressed();
            return true;
        }
        if (itemId == MenuIds.action_app_info) {
            Analytics.trackClick("650", "6024");
            ContactUsLauncher.launch(getApplicationContext());
            return true;
        }
        // Any other item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Logged on every resume, so each return to the foreground counts as another view.
        Analytics.trackScreen("650");
    }
}
