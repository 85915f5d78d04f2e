package com.samsung.android.app.simplesharing.presentation.provider;

import android.net.Uri;

/**
 * The uris of the app's own providers.
 */
public final class SimpleSharingContract {
    public static final String AUTHORITY = "com.samsung.android.app.simplesharing.provider";

    private SimpleSharingContract() {
    }

    /** The sharing policy ({@link PolicyProvider}): one row, column quota_per_day in GB. */
    public static final class QuotaContract {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/policy");

        private QuotaContract() {
        }
    }
}
