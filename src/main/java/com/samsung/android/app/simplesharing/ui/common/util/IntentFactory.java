package com.samsung.android.app.simplesharing.ui.common.util;

import android.content.Intent;

/**
 * Intents that open the app's screens.
 */
public final class IntentFactory {
    public static final String ACTION_VIEW_BOX = "com.samsung.android.app.simplesharing.action.VIEW_BOX";

    private IntentFactory() {
    }

    /** Opens the files of one box in the viewer. */
    public static Intent createBoxIntent(long boxId) {
        return new Intent(ACTION_VIEW_BOX)
                .setClassName("com.samsung.android.app.simplesharing",
                        "com.samsung.android.app.simplesharing.presentation.viewer.ContentViewerActivity")
                .putExtra("boxId", boxId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
