package com.samsung.android.app.simplesharing.sharepanel;

import android.database.ContentObserver;
import android.os.Handler;

/** The item changed (e.g. a new code): the panel shows it again. */
public class MediaChangeObserver extends ContentObserver {
    private final SharePanelUploadedLayout layout;

    public MediaChangeObserver(SharePanelUploadedLayout layout, Handler handler) {
        super(handler);
        this.layout = layout;
    }

    @Override
    public void onChange(boolean selfChange) {
        layout.startExpiryTimer();
        layout.loadShareCode();
    }
}
