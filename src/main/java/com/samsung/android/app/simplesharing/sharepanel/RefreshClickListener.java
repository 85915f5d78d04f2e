package com.samsung.android.app.simplesharing.sharepanel;

import android.view.View;

/** The refresh button shows the item's current code again, with its time left. */
public class RefreshClickListener implements View.OnClickListener {
    private final SharePanelUploadedLayout layout;

    public RefreshClickListener(SharePanelUploadedLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View view) {
        layout.startExpiryTimer();
        layout.loadShareCode();
    }
}
