package com.samsung.android.app.simplesharing;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Hands a finished query of the viewer back to it on the main thread. */
class ViewerHandler extends Handler {

    private final ViewerActivity activity;

    ViewerHandler(ViewerActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.onQueryComplete(msg);
    }
}
