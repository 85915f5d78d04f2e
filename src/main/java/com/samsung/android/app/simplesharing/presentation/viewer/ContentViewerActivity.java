/*
 * Shows ContentViewerFragment as the content view after styling the window, and closes straight
 * away when launched without intent extras.
 */
package com.samsung.android.app.simplesharing.presentation.viewer;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.samsung.android.app.simplesharing.ui.base.BaseActivity;
import com.samsung.android.app.simplesharing.ui.common.util.WindowUtils;
import com.samsung.android.app.simplesharing.util.Logger;

import dagger.android.AndroidInjection;

public class ContentViewerActivity extends BaseActivity {

    private boolean isIntentInsufficient() {
        Intent intent = getIntent();
        if (intent == null || intent.getExtras() == null) {
            Logger.i("SharePanelActivity", "intent is insufficient");
            return true;
        }
        return false;
    }

    private void applyWindowStyle() {
        // The current multi-window state is passed along with the window and resources.
        WindowUtils.applyWindowStyle(getWindow(), getResources(), isInMultiWindowMode());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        // Styling comes before the extras check, so the window is styled even on the path that
        // finishes at once.
        applyWindowStyle();
        if (isIntentInsufficient()) {
            finish();
            return;
        }

        // Only a fresh start adds the fragment; after a recreation the fragment manager restores
        // the existing one.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(android.R.id.content,
                    ContentViewerFragment.newInstance());
            transaction.commit();
        }
    }
}
