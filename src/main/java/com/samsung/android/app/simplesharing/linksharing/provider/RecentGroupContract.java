package com.samsung.android.app.simplesharing.linksharing.provider;

import android.net.Uri;

import com.samsung.android.app.simplesharing.linksharing.common.util.MediaContract;

/** The share store's recent groups: one row per member of each group the user shared with. */
public class RecentGroupContract {

    public static class RecentGroups {
        public static final Uri CONTENT_URI = Uri.parse("content://" + MediaContract.AUTHORITY + "/recent_share_contacts");
    }
}
