/*
 * Starts the settings part's help topics screen through the uploaded-panel layout's context,
 * without a new-task flag, so the screen opens in that context's task.
 */
package com.samsung.android.app.simplesharing.sharepanel;

import android.content.Intent;
import android.view.View;

import com.samsung.android.app.simplesharing.settings.HelpMenuActivity;

/** The help button opens the help topics. */
public class HelpClickListener implements View.OnClickListener {
    private final SharePanelUploadedLayout layout;

    public HelpClickListener(SharePanelUploadedLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View view) {
        layout.context.startActivity(new Intent(layout.context, HelpMenuActivity.class));
    }
}
