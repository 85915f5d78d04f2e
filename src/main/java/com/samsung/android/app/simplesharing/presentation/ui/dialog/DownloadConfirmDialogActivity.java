/*
 * Decides whether a download starts at once or only after the user confirms. The intent extras
 * initialise a DownloadViewModel, and then the Wi-Fi state and the file size choose one of three
 * outcomes: start immediately, refuse with a toast, or show a dialog warning about a large
 * download without Wi-Fi. Starting paths call startDownload and set RESULT_OK, and cancelling
 * paths set RESULT_CANCELED, before finishing. The dialog is kept in a field so onDestroy can tear
 * it down.
 */
package com.samsung.android.app.simplesharing.presentation.ui.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.ui.common.util.DeviceInfo;
import com.samsung.android.app.simplesharing.ui.common.util.DialogFactory;
import com.samsung.android.app.simplesharing.ui.common.util.MessageUtils;
import com.samsung.android.app.simplesharing.util.Logger;

import java.util.Optional;

public class DownloadConfirmDialogActivity extends AppCompatActivity {
    private static final String TAG = "DownloadConfirmDialogActivity";

    /**
     * Used in onCreate to obtain the DownloadViewModel, so it must be set by then; this class
     * never assigns it.
     */
    ViewModelProvider.Factory viewModelFactory;
    private DownloadViewModel viewModel;
    Dialog dialog;

    /**
     * Needs a non-null dialogInterface, so only the dialog callbacks call it.
     */
    private void cancelDownload(DialogInterface dialogInterface) {
        setResult(RESULT_CANCELED);
        dialogInterface.dismiss();
        finish();
    }

    /**
     * Accepts null because onCreate calls it directly, before any dialog exists, when no
     * confirmation is needed.
     */
    private void confirmDownload(DialogInterface dialogInterface) {
        viewModel.startDownload();
        setResult(RESULT_OK);
        Optional.ofNullable(dialogInterface).ifPresent(DialogInterface::dismiss);
        finish();
    }

    private void showDownloadConfirmDialog() {
        Logger.d(TAG, "showDownloadConfirmDialog");
        // The message names 50 MB, the same limit onCreate compares against in bytes. The first
        // listener starts the download, the second opens Wi-Fi settings and then cancels, and the
        // last two only cancel.
        dialog = DialogFactory.createDialog(this,
                getString(R.string.dialog_msg_recommend_download_via_wifi,
                        Integer.toString(50), getString(R.string.units_mb)),
                (dialog, which) -> confirmDownload(dialog),
                (dialog, which) -> {
                    openWifiSettings(this);
                    cancelDownload(dialog);
                },
                (dialog, which) -> cancelDownload(dialog),
                dialog -> cancelDownload(dialog), null);
        dialog.show();
    }

    private void openWifiSettings(Context context) {
        try {
            // On a device without a Wi-Fi settings screen the failure is only logged; the caller
            // cancels either way.
            context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } catch (ActivityNotFoundException e) {
            Logger.e(TAG, e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        c.a.a_2.a(this);
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "onCreate: " + savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();
        if (intent == null || intent.getExtras() == null) {
            Logger.w(TAG, "Either intent or extras is null!");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        viewModel = new ViewModelProvider(this, viewModelFactory)
                .get(DownloadViewModel.class);
        viewModel.initialize(intent.getExtras());

        // Checks run in this order: a connected Wi-Fi starts at once, a view model report of
        // unusable Wi-Fi ends with a toast, and then the size decides. 52428800 is 50 × 1024 ×
        // 1024, so over mobile data a 60 MB file gets the dialog while a 10 MB file downloads
        // directly.
        if (DeviceInfo.isWifiConnected(this)) {
            confirmDownload(null);
        } else if (viewModel.isWifiUnavailable()) {
            MessageUtils.showToastRes(this, R.string.message_unable_connect_wifi);
            finish();
        } else if (viewModel.getFileSize() >= 52428800L) {
            // 50 MB or more: ask before downloading over a non-Wi-Fi connection
            showDownloadConfirmDialog();
        } else {
            confirmDownload(null);
        }
    }

    @Override
    public void onDestroy() {
        Optional.ofNullable(dialog).ifPresent(dialog -> {
            // Clearing the listener first means the dismissal done here during teardown runs no
            // dismiss callback.
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        });
        super.onDestroy();
    }
}
