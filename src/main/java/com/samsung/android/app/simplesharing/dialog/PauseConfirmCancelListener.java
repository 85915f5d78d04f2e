/*
 * Handles dismissal of the pause question: it sets the activity's progress mode back to 0 and
 * resumes the upload, the same two steps as the resume button.
 */
package com.samsung.android.app.simplesharing.dialog;

import android.content.DialogInterface;

/** The pause question dismissed (back): the upload goes on. */
class PauseConfirmCancelListener implements DialogInterface.OnCancelListener {
    private final ShareLinkRelayActivity activity;

    PauseConfirmCancelListener(ShareLinkRelayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.progressMode = 0;
        activity.onClickResume();
    }
}
