package com.samsung.android.app.simplesharing.dialog;

import android.database.ContentObserver;
import android.os.Handler;

/** A change in the share store asks for the item's progress again. */
class ContentUriObserver extends ContentObserver {
    private final ShareLinkRelayActivity activity;

    ContentUriObserver(ShareLinkRelayActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @Override
    public void onChange(boolean selfChange) {
        activity.requestProgressUpdate();
    }
}
