/*
 * Handles OK on the pause question by cancelling the upload through the activity; unlike the other
 * two answers, it leaves progress mode as it was.
 */
package com.samsung.android.app.simplesharing.dialog;

import android.content.DialogInterface;

/** OK on the pause question: the upload is cancelled. */
class PauseConfirmPositiveListener implements DialogInterface.OnClickListener {
    private final ShareLinkRelayActivity activity;

    PauseConfirmPositiveListener(ShareLinkRelayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.onClickCancel();
    }
}
