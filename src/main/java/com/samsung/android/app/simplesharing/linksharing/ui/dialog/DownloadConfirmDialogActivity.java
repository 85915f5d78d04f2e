/*
 * Asks the user, in a dialog hosted by an activity, whether to continue a download over mobile
 * data. onCreate copies the media id, content id list and download-all flag from the intent into
 * fields, and then showConfirmDialog builds an AlertDialog whose continue button passes them to
 * DownloadStarter.start. The Wi-Fi settings button opens the system Wi-Fi screen; it, the cancel
 * button and dialog cancellation start no download. Every exit path finishes the activity.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.util.DisplayUtils;
import com.samsung.android.app.simplesharing.linksharing.common.util.ResourceUtil;
import com.samsung.android.app.simplesharing.linksharing.working.download.DownloadStarter;

import java.util.ArrayList;

public class DownloadConfirmDialogActivity extends Activity {

    private Context context;
    /**
     * The default is -1 when the intent has no media id; contentIdList is null when its extra is
     * absent, and both go to DownloadStarter unchanged.
     */
    private long mediaId = -1;
    private ArrayList<Integer> contentIdList;
    private boolean downloadAll = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before any content is added to the window, or the no-title feature
        // cannot be applied.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;

        Intent intent = getIntent();
        mediaId = intent.getLongExtra("extra_media_id", -1);
        contentIdList = intent.getIntegerArrayListExtra("extra_content_id_list");
        downloadAll = intent.getBooleanExtra("DownloadAll", false);
        boolean fromDetailActivity = intent.getBooleanExtra("extra_from_detail_activity", false);

        showConfirmDialog(fromDetailActivity);

        boolean isLightStatusBar = DisplayUtils.isLightStatusBar(getResources());
        DisplayUtils.setLightStatusBar(getWindow(), isLightStatusBar);
    }

    private void showConfirmDialog(final boolean fromDetailActivity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CommonDialogTheme_Thumbnail);

        // ResourceUtil.getString returns a string resource id here, which context.getString then
        // formats with the number 50 and the localized megabyte unit.
        int msg = ResourceUtil.getString(R.string.over_storage_only_wifi_download);
        String ticker = context.getString(msg, 50, context.getString(R.string.mega_byte));

        builder.setTitle(context.getString(R.string.download_using_mobile_data_confirm_title));
        builder.setMessage(ticker);
        builder.setPositiveButton(R.string.continue_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DownloadStarter.start(context, mediaId, downloadAll, contentIdList, -1);
                // The toast appears only when the caller flagged the detail screen as the origin.
                if (fromDetailActivity) {
                    Toast.makeText(context, R.string.downloading, Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
                finish();
            }
        });
        builder.setNeutralButton(R.string.wifi_settings, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A device without a Wi-Fi settings screen throws ActivityNotFoundException; it is
                // logged and the dialog still closes.
                try {
                    context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                } catch (ActivityNotFoundException e) {
                    Logger.info(Log.getStackTraceString(e), "DownloadConfirmDialogActivity");
                }
                dialog.dismiss();
                finish();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        // Cancelling the dialog, for example with Back, bypasses the button listeners, so this
        // listener is needed to finish the activity on that path too.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                finish();
            }
        });

        Dialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        Logger.info("DownloadPopup onDestroy", "DownloadConfirmDialogActivity");
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Nothing extra is saved; a recreated activity reads all values from its intent again in
     * onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
