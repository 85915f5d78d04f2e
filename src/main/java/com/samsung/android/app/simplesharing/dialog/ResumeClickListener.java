package com.samsung.android.app.simplesharing.dialog;

import android.view.View;

/** The cancel button while uploading: pauses the upload and asks whether to stop or resume it. */
class ResumeClickListener implements View.OnClickListener {
    private final ShareLinkRelayActivity activity;

    ResumeClickListener(ShareLinkRelayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.progressMode = 1;
        activity.onClickPause();
        activity.showPauseConfirmDialog();
    }
}
