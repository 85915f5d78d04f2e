/*
 * Finishes the panel when Done is tapped, but only if the layout's context is an activity; with
 * any other context the tap does nothing.
 */
package com.samsung.android.app.simplesharing.sharepanel;

import android.app.Activity;
import android.view.View;

/** Done closes the panel. */
public class DoneClickListener implements View.OnClickListener {
    private final SharePanelUploadedLayout layout;

    public DoneClickListener(SharePanelUploadedLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View view) {
        if (layout.context instanceof Activity) {
            ((Activity) layout.context).finish();
        }
    }
}
