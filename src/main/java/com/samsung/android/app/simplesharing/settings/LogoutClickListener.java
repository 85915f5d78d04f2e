/*
 * Asks for confirmation in a dialog, then shows a progress dialog while AlarmScheduler signs the
 * device out. On success it closes the settings activity and the activities beneath it in the same
 * task that share its affinity. On failure it only removes the progress dialog, so the user stays
 * on the settings screen.
 */
package com.samsung.android.app.simplesharing.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.working.service.listener.ServiceStateListener;
import com.samsung.android.app.simplesharing.linksharing.working.service.AlarmScheduler;

/** The logout row: after the user confirms, the device signs out and the app's screens close. */
public class LogoutClickListener implements View.OnClickListener {
    private final SettingsMenuActivity activity;

    public LogoutClickListener(SettingsMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.logout_message)
                .setPositiveButton(R.string.logout, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final ProgressDialog progress = SettingsMenuActivity.createProgressDialog(activity);
                        // The dialog is also stored in the activity's progressDialog field, so the
                        // activity can reach it while sign-out runs; both callbacks dismiss the
                        // local reference.
                        activity.progressDialog = progress;
                        AlarmScheduler.signOut(new ServiceStateListener() {
                            @Override
                            public void onSuccess() {
                                progress.dismiss();
                                // finishAffinity runs only after a successful sign-out, so a
                                // failed one never closes any screen.
                                activity.finishAffinity();
                            }

                            @Override
                            public void onFail() {
                                progress.dismiss();
                            }
                        }, activity);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
