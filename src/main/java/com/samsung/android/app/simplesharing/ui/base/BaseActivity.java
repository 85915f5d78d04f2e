package com.samsung.android.app.simplesharing.ui.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the newest screens.
 */
public class BaseActivity extends AppCompatActivity {
    /** Closes the screen unless it is closing already. */
    protected void finishSafely() {
        if (!isFinishing()) {
            finish();
        }
    }

    protected void finishScreen() {
        finishSafely();
    }
}
