package com.samsung.android.app.simplesharing.presentation.history;

import com.samsung.android.app.simplesharing.common.Feature;

/**
 * Whether the app can show its screens: the application must have initialised link sharing
 * ({@code LinkSharingApplication.init}) first.
 */
public final class Preconditions {
    private Preconditions() {
    }

    public static boolean isInvalid() {
        return Feature.getVersionName() == null;
    }
}
