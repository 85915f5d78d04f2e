/*
 * Grid layout manager with a fixed span count passed in at construction that turns off predictive
 * item animations.
 */
package com.samsung.android.app.simplesharing.presentation.detail;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

public class DetailGridLayoutManager extends GridLayoutManager {

    /**
     * Package-private, so only code in this package can create it.
     */
    DetailGridLayoutManager(Context context, int count) {
        super(context, count);
    }

    /**
     * Disables predictive item animations.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
