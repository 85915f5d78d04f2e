/*
 * Builds the viewed item's recipient list on a worker thread, then hands it to ViewerActivity on
 * the main thread, which stores it and redraws the details.
 */
package com.samsung.android.app.simplesharing;

import android.text.TextUtils;

import com.samsung.android.app.simplesharing.contact.RecipientParser;
import com.samsung.android.app.simplesharing.linksharing.common.dto.contact.ProfileData;

import java.util.ArrayList;

/** Reads the people of the viewed item's to_list off the main thread, then tells the viewer. */
class ContentListThread implements Runnable {

    private final ViewerActivity activity;
    private final String toList;

    ContentListThread(ViewerActivity activity, String toList) {
        this.activity = activity;
        this.toList = toList;
    }

    @Override
    public void run() {
        // A null or empty to_list gives an empty list without parsing; otherwise the user's own
        // number (activity.profile) is skipped.
        final ArrayList<ProfileData> recipients = TextUtils.isEmpty(toList) ? new ArrayList<ProfileData>()
                : RecipientParser.parse(toList, activity.profile);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The field is assigned on the UI thread, together with the redraw that reads it.
                activity.recipients = recipients;
                activity.onDetailsUpdated();
            }
        });
    }
}
