/*
 * Hosts AuthCodeInputFragment as the whole content view and passes it the "model_number" string
 * extra from the launching intent. The activity closes itself when the home item is chosen.
 */
package com.samsung.android.app.simplesharing.presentation.ui.auth;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

public class AuthCodeInputActivity extends AppCompatActivity {

    /**
     * finish() is called only while the activity is not already closing, so pressing home again
     * during the exit does nothing more.
     */
    private void finishSafely() {
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = o().i();
            transaction.o(android.R.id.content,
                    AuthCodeInputFragment.newInstance(getIntent().getStringExtra("model_number")));
            transaction.h();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finishSafely();
        }
        // Returns true for every item, so no menu selection ever reaches the superclass.
        return true;
    }
}
