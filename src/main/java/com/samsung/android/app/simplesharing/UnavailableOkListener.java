package com.samsung.android.app.simplesharing;

import android.content.DialogInterface;

/** "File not available" confirmed: back to the history, the viewer closes. */
class UnavailableOkListener implements DialogInterface.OnClickListener {

    private final ViewerActivity activity;

    UnavailableOkListener(ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.openMediaHistory();
        activity.finish();
    }
}
