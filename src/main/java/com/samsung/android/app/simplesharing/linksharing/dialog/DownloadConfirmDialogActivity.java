/*
 * A dialog-only activity asking the user to confirm a download, with a Wi-Fi notice that quotes 50
 * megabytes. onCreate reads the media id, the content id list, the download-all flag and a
 * from-detail flag from the intent, then shows the dialog. The OK button passes the first three to
 * DownloadLauncher.startDownload. The other button opens Wi-Fi settings. Both buttons and
 * cancelling dismiss the dialog and finish, so the activity lasts only as long as its dialog.
 */
package com.samsung.android.app.simplesharing.linksharing.dialog;

import android.app.AlertDialog;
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
import com.samsung.android.app.simplesharing.linksharing.BaseActivity;
import com.samsung.android.app.simplesharing.linksharing.common.AppLog;
import com.samsung.android.app.simplesharing.linksharing.util.DisplayUtils;
import com.samsung.android.app.simplesharing.linksharing.util.FileSizeFormatter;
import com.samsung.android.app.simplesharing.linksharing.service.DownloadLauncher;

import java.util.ArrayList;

public class DownloadConfirmDialogActivity extends BaseActivity {

    private Context context;
    /**
     * Stays -1 when the extra is missing and is passed on unchanged.
     */
    private long mediaId = -1;
    private ArrayList<Integer> contentIdList;
    private boolean downloadAll = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Requested before anything is added to the window, as the platform requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        context = this;
        Intent intent = getIntent();
        mediaId = intent.getLongExtra("extra_media_id", -1);
        // Null when the extra is absent; it is passed on as is.
        contentIdList = intent.getIntegerArrayListExtra("extra_content_id_list");
        downloadAll = intent.getBooleanExtra("DownloadAll", false);

        boolean fromDetailActivity = intent.getBooleanExtra("extra_from_detail_activity", false);

        showDownloadDialog(fromDetailActivity);

        Window window = getWindow();
        // Applies to this activity's own window, not to the dialog's window.
        DisplayUtils.applyWindowSetting(window, DisplayUtils.getWindowSetting(getResources()));

    }

    private void showDownloadDialog(final boolean fromDetailActivity) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.CommonDialogTheme_Thumbnail);

        // Both string ids go through FileSizeFormatter.getStringResId before lookup. The message
        // receives 50 and the megabyte label as its two format arguments.
        int resID = FileSizeFormatter.getStringResId(R.string.over_storage_only_wifi_download);
        String message = context.getString(resID, Integer.valueOf(50), context.getString(R.string.mega_byte));

        dialog.setTitle(context.getString(FileSizeFormatter.getStringResId(R.string.download_using_wifi)));
        dialog.setMessage(message);

        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Download
                DownloadLauncher.startDownload(context, mediaId, downloadAll,
                        contentIdList, -1L);

                // The toast is shown only when the caller set extra_from_detail_activity.
                if (fromDetailActivity) {
                    Toast.makeText(context, R.string.downloading,
                            Toast.LENGTH_SHORT).show();
                }

                dialog.dismiss();
                finish();
            }
        });

        dialog.setNegativeButton(R.string.network_settings, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // A device may have no Wi-Fi settings screen. The error is logged and the dialog
                // still closes.
                try {
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    AppLog.debug(Log.getStackTraceString(e), "DownloadConfirmDialogActivity");
                }

                dialog.dismiss();
                finish();
            }
        });

        // Back presses or other cancels also finish the activity, so no empty activity is left
        // behind.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

                dialog.dismiss();
                finish();
            }
        });

        AlertDialog d = dialog.create();

        d.show();

    }

    @Override
    protected void onDestroy() {

        AppLog.debug("DownloadPopup onDestroy", "DownloadConfirmDialogActivity");

        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged (boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);

    }

    @Override
    protected void onSaveInstanceState (Bundle savedInstanceState){
        super.onSaveInstanceState(savedInstanceState);
    }
}
