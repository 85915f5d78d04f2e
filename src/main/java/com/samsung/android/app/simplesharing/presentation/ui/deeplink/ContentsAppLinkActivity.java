/*
 * Opens an app link by passing the intent's data URI to DeepLinkFragment, which fills the content
 * view. When there is no URI, the user sees the expired message and the activity closes.
 */
package com.samsung.android.app.simplesharing.presentation.ui.deeplink;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.ui.base.BaseActivity;
import com.samsung.android.app.simplesharing.util.Logger;

import java.util.Optional;

public class ContentsAppLinkActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing data string becomes "", so null and empty URIs both take the expired branch
        // below.
        String uri = Optional.ofNullable(getIntent().getDataString()).orElse("");

        if (uri.isEmpty()) {
            Logger.w("ContentsAppLinkActivity", "uri is empty intent :" +
                    ((getIntent() == null) ? "null" : getIntent()));
            Toast.makeText(this, R.string.expired, Toast.LENGTH_SHORT).show();
            finishSafely();
            // Returning here keeps the fragment from ever being created without a URI.
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(android.R.id.content, DeepLinkFragment.newInstance(getIntent().getDataString()));
        transaction.commitNow();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finishSafely();
        }
        // Every item, home included, is also passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
