/*
 * Entry point for sharing. onCreate runs a chain of checks and finishes at once if any of them
 * fails; otherwise it shows SharePanelFragment and logs the device category and a feature-flag
 * state. A later intent sent to the running instance is stored with setIntent and passed to the
 * same fragment instead of starting a new panel.
 */
package com.samsung.android.app.simplesharing.presentation.share;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.r;

import com.samsung.android.app.simplesharing.ui.LayoutIds;
import com.samsung.android.app.simplesharing.ui.base.BaseActivity;
import com.samsung.android.app.simplesharing.ui.common.util.DeviceInfo;
import com.samsung.android.app.simplesharing.ui.common.util.NavigationUtils;
import com.samsung.android.app.simplesharing.ui.common.util.ScreenChecks;
import com.samsung.android.app.simplesharing.ui.common.util.analytics.Analytics;
import com.samsung.android.app.simplesharing.util.FeatureFlags;
import com.samsung.android.app.simplesharing.util.Logger;

public class SharePanelActivity extends BaseActivity {
    private static final String TAG = "SharePanelActivity";

    private SharePanelFragment sharePanelFragment;

    private boolean hasFinderExtra(Intent intent) {
        // The extra must be present and true; a false value counts as absent.
        return intent != null && intent.hasExtra("ses_finder") && intent.getBooleanExtra("ses_finder", false);
    }

    /**
     * Returns true when the activity must stop. Unsupported device modes and failed share
     * preconditions are checked first. A finder request redirects to the finder before the intent
     * itself is examined.
     */
    private boolean checkPrecondition() {
        if (ScreenChecks.isDemoUnit() || ScreenChecks.isKnoxDopMode(this)) {
            Logger.e(TAG, "Not supported in KnoxDopMode or Demo Unit");
            return true;
        }
        if (SharePreconditions.isInvalid()) {
            Logger.e(TAG, "checkPrecondition throwable is not null");
            return true;
        }
        if (hasFinderExtra(getIntent())) {
            Logger.e(TAG, "isFromFinder");
            NavigationUtils.navigateToFinder(this, false, null);
            return true;
        }
        return isIntentInsufficient();
    }

    private boolean isIntentInsufficient() {
        Intent intent = getIntent();
        // A share intent needs an action and at least one extra; if any of the three checks fails,
        // the panel is not shown.
        if (intent == null || intent.getAction() == null || intent.getExtras() == null) {
            Logger.e(TAG, "intent is insufficient");
            return true;
        }
        return false;
    }

    private void showSharePanelFragment() {
        r transaction = o().i();
        // Looked up under the same tag the new fragment gets below, so an existing panel with that
        // tag is taken into this same transaction.
        Fragment prev = o().X("SharePanelFragment");
        if (prev != null) {
            transaction.n(prev);
        }
        transaction.g(null);
        sharePanelFragment = SharePanelFragment.newInstance();
        sharePanelFragment.L1(transaction, "SharePanelFragment");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        c.a.a_2.a(this);
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "onCreate()");

        if (checkPrecondition()) {
            finish();
            return;
        }
        setContentView(LayoutIds.activity_share_panel);
        setTitle("");

        // Skipped on recreation, when the fragment manager brings back the existing panel;
        // sharePanelFragment is then taken from the fragment manager by its tag.
        if (savedInstanceState == null) {
            showSharePanelFragment();
        } else {
            sharePanelFragment = (SharePanelFragment) o().X("SharePanelFragment");
        }
        Analytics.trackClickWithValue("110",
                "1006", Analytics.toDeviceValue(DeviceInfo.getDeviceCategory(this)));
        Analytics.trackClickWithValue("110",
                "1011", FeatureFlags.isEnabled());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls return this one.
        setIntent(intent);
        if (sharePanelFragment != null) {
            sharePanelFragment.handleNewIntent(intent);
        }
    }
}
