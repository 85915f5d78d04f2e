/*
 * Shows a WebPageFragment for the page type given in the "type_web_page" extra, placed straight
 * into the window's content view, and closes at once when no type is given.
 */
package com.samsung.android.app.simplesharing.presentation.settings.web;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.samsung.android.app.simplesharing.ui.common.util.WindowUtils;
import com.samsung.android.app.simplesharing.util.Logger;

public class SettingWebActivity extends AppCompatActivity {
    private static final String TAG = "SettingWebActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int webPageType = getIntent().getIntExtra("type_web_page", -1);
        // -1 is both the default for a missing extra and the rejection marker, so a caller that
        // sends -1 explicitly is turned away too.
        if (webPageType == -1) {
            Logger.i(TAG, "unsupported type : " + webPageType);
            finish();
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(android.R.id.content, WebPageFragment.newInstance(webPageType));
        transaction.commitNow();

        WindowUtils.configureWindow(getWindow(), getResources(), isInMultiWindowMode());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen, but the return value still comes from the default handler.
        if (item.getItemId() == android.R.id.home) {
            if (!isFinishing()) {
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
