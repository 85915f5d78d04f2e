package com.samsung.android.app.simplesharing;

import android.content.DialogInterface;

/** "File not available" dismissed: back to the history, the viewer closes. */
class UnavailableCancelListener implements DialogInterface.OnCancelListener {

    private final ViewerActivity activity;

    UnavailableCancelListener(ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.openMediaHistory();
        activity.finish();
    }
}
