/*
 * Copies the link text shown in the panel to the clipboard, and shows the link-copied toast only
 * when the copy reports success.
 */
package com.samsung.android.app.simplesharing.sharepanel;

import android.view.View;

/** A tap on the link copies it. */
public class LinkClickListener implements View.OnClickListener {
    private final SharePanelUploadedLayout layout;

    public LinkClickListener(SharePanelUploadedLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View view) {
        if (layout.copyToClipboard(layout.linkTextView.getText())) {
            layout.linkCopiedToast.show();
        }
    }
}
