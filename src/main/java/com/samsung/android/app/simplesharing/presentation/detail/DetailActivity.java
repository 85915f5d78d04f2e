/*
 * Activity that hosts a single content fragment and forwards new intents, key-up events and back
 * presses to it before falling back to default handling. The fragment is created on first launch
 * and looked up by tag after recreation, so the tag used when adding it and when finding it must
 * match. The home button either navigates up or finishes the screen, depending on a boolean extra
 * in the launching intent.
 */
package com.samsung.android.app.simplesharing.presentation.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import com.samsung.android.app.simplesharing.core.Logger;
import com.samsung.android.app.simplesharing.ui.base.BaseActivity;
import com.samsung.android.app.simplesharing.ui.common.util.NavigationUtils;

import java.util.Optional;

public class DetailActivity extends BaseActivity {

    private ContentFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        c.a.a_2.a(this);

        super.onCreate(savedInstanceState);
        Logger.info("DetailActivity", "onCreate");

        // With saved state the fragment manager restores the fragment itself, so only the
        // reference is recovered here.
        if (savedInstanceState == null) {
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();

            fragment = ContentFragment.newInstance();
            t.p(android.R.id.content, fragment, "DetailFragment");
            t.h();
        } else {
            // Null if no fragment with this tag was restored; the null checks below cover that
            // case.
            fragment = (ContentFragment) getSupportFragmentManager().findFragmentByTag("DetailFragment");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Null intents are dropped without reaching super.
        if (intent == null) {
            return;
        }

        Logger.info("DetailActivity", "onNewIntent: " + intent.toString());
        super.onNewIntent(intent);
        Optional.ofNullable(fragment).ifPresent(contentFragment -> {
            contentFragment.onNewIntent(intent);
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The fragment gets first say; true means it consumed the key and default handling is
        // skipped.
        if (fragment != null && fragment.onKeyUp(keyCode)) {
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (fragment != null && fragment.onBackPressed()) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // A missing intent, missing extras or a missing key all count as false, so by default
            // the screen just finishes.
            if ((boolean) Optional.ofNullable(getIntent())
                    .map(Intent::getExtras)
                    .map(bundle -> bundle.getBoolean("from_external", false))
                    .orElse(false)) {
                NavigationUtils.navigateUp(this);
            } else {
                finishScreen();
            }
        }
        // super is still called after home has been handled.
        return super.onOptionsItemSelected(item);
    }
}
