/*
 * Activity that hosts the history content fragment, forwards new intents and key events to it, and
 * offers settings and contact-us menu items that each send an analytics event. Creation injects
 * dependencies before super.onCreate, then finishes early if a precondition check fails, leaving
 * the fragment and context unset. On first creation it adds the fragment and sends platform and
 * version analytics. After recreation it finds the restored fragment by its container id.
 */
package com.samsung.android.app.simplesharing.presentation.history;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.util.FeatureFlags;
import com.samsung.android.app.simplesharing.util.Logger;
import com.samsung.android.app.simplesharing.ui.MenuIds;
import com.samsung.android.app.simplesharing.ui.base.BaseActivity;
import com.samsung.android.app.simplesharing.ui.common.util.ContactUsLauncher;
import com.samsung.android.app.simplesharing.ui.common.util.DeviceInfo;
import com.samsung.android.app.simplesharing.ui.common.util.IntentUtils;
import com.samsung.android.app.simplesharing.ui.common.util.NavigationUtils;
import com.samsung.android.app.simplesharing.ui.common.util.analytics.Analytics;

import java.util.Optional;

import dagger.android.AndroidInjection;

public class HistoryActivity extends BaseActivity {

    private Context context;
    private ContentFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection must run before super.onCreate so injected members exist before restored
        // fragments attach.
        AndroidInjection.inject(this);

        super.onCreate(savedInstanceState);
        Logger.info("HistoryActivity", "onCreate");

        if (Preconditions.isInvalid()) {
            Logger.warn("HistoryActivity", "Invalid Precondition");
            // After this return, context and fragment stay null; the fragment null checks below
            // allow for that.
            finishScreen();
            return;
        }

        // Kept for the menu handlers, which pass it to the launchers.
        context = this;
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            fragment = ContentFragment.newInstance();
            transaction.replace(android.R.id.content, fragment);
            transaction.commit();

            // Sent only on first creation, not when restoring from saved state.
            Analytics.sendEventWithValue("200", "2016",
                    Analytics.formatValue(DeviceInfo.getPlatformInfo(this)));
            Analytics.sendEventWithValue("200", "2017",
                    FeatureFlags.getVersionInfo());
        } else {
            // Found by container id because it was added without a tag; null if none was restored.
            fragment = (ContentFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        Logger.info("HistoryActivity", "onNewIntent: " + IntentUtils.toLogString(intent));
        super.onNewIntent(intent);

        Optional.ofNullable(fragment).ifPresent(fragment -> fragment.onNewIntent(intent));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // If the fragment consumes the event here, the activity's own dispatch, and so onKeyUp
        // below, never sees it.
        if (fragment != null && fragment.dispatchKeyEvent(event)) {
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (fragment != null && fragment.onKeyUp(keyCode)) {
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu visible.
        getMenuInflater().inflate(R.menu.media_history_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Each item opens its screen and then sends its own analytics event; other ids, including
        // home, go straight to super.
        if (id == MenuIds.menu_settings) {
            NavigationUtils.startSettings(context, 0);
            Analytics.sendEvent("200",
                    "2003");
        } else if (id == MenuIds.menu_contact_us) {
            ContactUsLauncher.launch(context);
            Analytics.sendEvent("200",
                    "2004");
        }
        // super runs for every item, whether handled above or not.
        return super.onOptionsItemSelected(item);
    }
}
