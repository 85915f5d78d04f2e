/*
 * Builds a plain-text send intent aimed at the exact activity the user picked. The text holds the
 * link and, when there is one, the code with its time left. The choice is then recorded for
 * ranking.
 */
package com.samsung.android.app.simplesharing.sharepanel;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.ui.target.app.AppRegistry;

/** Sends the panel's link (and code) with the chosen app and counts the choice. */
public class ShareActionHandler implements ShareActionListener {
    private final SharePanelUploadedLayout layout;

    public ShareActionHandler(SharePanelUploadedLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onShareAction(ResolveInfo target) {
        String text = layout.linkTextView.getText().toString();
        // A null or empty code sends only the link; otherwise the text is the link, a line break,
        // the code and the current remaining-time text.
        if (layout.shareCode != null && !layout.shareCode.isEmpty()) {
            text = text + "\n" + layout.shareCode + layout.expireTimeText;
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
                .setClassName(target.activityInfo.packageName, target.activityInfo.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // NEW_TASK lets the launch work from any context. Usage is recorded only when the
            // launch does not throw, so a target that disappeared after the list was built is
            // logged and not counted.
            layout.context.startActivity(send);
            AppRegistry.getInstance(layout.context).recordUsage(target.activityInfo.name);
        } catch (ActivityNotFoundException e) {
            Logger.error("share target gone: " + target.activityInfo.name, SharePanelUploadedLayout.TAG);
        }
    }
}
