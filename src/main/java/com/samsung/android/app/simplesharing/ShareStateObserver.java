package com.samsung.android.app.simplesharing;

import android.database.ContentObserver;
import android.os.Handler;

/** The viewed item changed in the share store (e.g. a file downloaded): the viewer reads its files again. */
class ShareStateObserver extends ContentObserver {

    private final ViewerActivity activity;

    ShareStateObserver(ViewerActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @Override
    public void onChange(boolean selfChange) {
        activity.startContentQuery();
    }
}
