/*
 * Copies the share code, without its remaining-time text, to the clipboard, and shows the
 * number-copied toast only if the copy succeeds.
 */
package com.samsung.android.app.simplesharing.sharepanel;

import android.view.View;

/** A tap on the pincode copies it. */
public class PinCodeClickListener implements View.OnClickListener {
    private final SharePanelUploadedLayout layout;

    public PinCodeClickListener(SharePanelUploadedLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View view) {
        if (layout.copyToClipboard(layout.shareCode)) {
            layout.numberCopiedToast.show();
        }
    }
}
