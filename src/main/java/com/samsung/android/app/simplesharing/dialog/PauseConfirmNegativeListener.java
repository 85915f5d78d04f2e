/*
 * Handles the resume answer on the pause question: progress mode goes back to 0, after
 * ResumeClickListener set it to 1 while asking, and the upload resumes.
 */
package com.samsung.android.app.simplesharing.dialog;

import android.content.DialogInterface;

/** Resume on the pause question: the upload goes on. */
class PauseConfirmNegativeListener implements DialogInterface.OnClickListener {
    private final ShareLinkRelayActivity activity;

    PauseConfirmNegativeListener(ShareLinkRelayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.progressMode = 0;
        activity.onClickResume();
    }
}
