/*
 * Routes each click on the share panel to the activity by view id: the upload button swaps the
 * warning for the progress views and starts sharing, prev and next move the pager, the settings
 * button opens Wi-Fi settings, and retry and error cancel call the activity. Any other view closes
 * the activity.
 */
package com.samsung.android.app.simplesharing.dialog;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.samsung.android.app.simplesharing.R;

/** The upload panel's buttons. */
class ButtonClickListener implements View.OnClickListener {
    private final ShareLinkRelayActivity activity;

    ButtonClickListener(ShareLinkRelayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.media_item_upload_button) {
            // upload over mobile data after the warning
            activity.uploadButton.setVisibility(View.GONE);
            activity.warningText.setVisibility(View.GONE);
            activity.progressText.setVisibility(View.VISIBLE);
            activity.progressBar.setVisibility(View.VISIBLE);
            activity.startShareContents();
        } else if (id == R.id.share_panel_next_button) {
            // There is no bounds check here; ViewPager keeps the index within its pages, and
            // PagerChangeListener hides a button that has no page to go to.
            activity.viewPager.setCurrentItem(activity.viewPager.getCurrentItem() + 1);
        } else if (id == R.id.share_panel_prev_button) {
            activity.viewPager.setCurrentItem(activity.viewPager.getCurrentItem() - 1);
        } else if (id == R.id.media_item_network_settings_button) {
            activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } else if (id == R.id.media_item_error_retry_button) {
            activity.onClickRetry();
        } else if (id == R.id.media_item_error_cancel_button) {
            activity.onClickCancel();
            // Error cancel always cancels and closes, whatever mediaId holds.
            activity.finish();
        } else {
            // cancel before the upload runs, a tap outside the panel, OK on an error
            if (id == R.id.media_item_cancel_button && activity.mediaId != -1) {
                // Only the cancel button with an item (mediaId not -1) cancels first; other views
                // here just close.
                activity.onClickCancel();
            }
            activity.finish();
        }
    }
}
