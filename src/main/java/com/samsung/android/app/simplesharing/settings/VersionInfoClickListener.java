/*
 * Starts the version information screen from the settings activity it holds, so it opens in that
 * activity's task and back returns to settings.
 */
package com.samsung.android.app.simplesharing.settings;

import android.content.Intent;
import android.view.View;

/** The settings row that opens VersionInfoActivity. */
public class VersionInfoClickListener implements View.OnClickListener {
    private final SettingsMenuActivity activity;

    public VersionInfoClickListener(SettingsMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity, VersionInfoActivity.class));
    }
}
