/*
 * Screen without a layout of its own that either acts on a notification choice or explains which
 * permission groups are missing. The int extra noti selects the path: 1, 2 and 3 each cancel the
 * permission notification and finish. Path 1 first opens the media history view, and path 3 first
 * opens the app's system settings page. Any other value reads group keys from the permission extra
 * and turns them into the system's localized group labels. It then shows a dialog whose positive
 * button opens the app settings, and every way out of the dialog finishes the activity.
 */
package com.samsung.android.app.simplesharing.linksharing.common.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;

import java.util.ArrayList;

public class PermissionDialogActivity extends Activity {
    public static final String logTag = PermissionDialogActivity.class.getSimpleName();
    private AlertDialog dialog;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Logger.info("onCreate.", logTag);
        super.onCreate(savedInstanceState);

        context = this;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String packageName = "package:" + getIntent().getStringExtra("packagename");
        Uri packageUri = Uri.parse(packageName);
        Logger.info("packagename : " + packageName, logTag);

        final int noti = getIntent().getIntExtra("noti", 0);
        Logger.info("noti = " + noti, logTag);
        if (noti == 1) {
            Intent intent = new Intent("com.samsung.android.coreapps.rshare.intent.ACTION_VIEW_MEDIA_HISTORY");
            intent.putExtra("recall", true);
            startActivity(intent);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel("simple_sharing_permission_notification", 0);
            finish();
        } else if (noti == 2) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel("simple_sharing_permission_notification", 0);
            finish();
        } else if (noti == 3) {
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.parse("package:" + getApplicationContext().getPackageName());
            intent.setData(uri);
            startActivity(intent);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel("simple_sharing_permission_notification", 0);
            finish();
        } else {


            ArrayList<String> permissionList = new ArrayList<>();
            // The list PermissionActivity passes holds group keys such as PERMISSION_PHONE, not
            // raw permission names.
            permissionList = getIntent().getStringArrayListExtra("permission");
            if (null == permissionList) {
                finish();
            } else {
                Logger.info("permissionList Size : " + permissionList.size(), logTag);
                if (permissionList.size() == 0) {
                    finish();
                } else {

                    String[] permissionNames = permissionList.toArray(new String[permissionList.size()]);
                    String permissionNamesToString = "";
                    // Builds a comma-separated label string. For example, [PERMISSION_PHONE,
                    // PERMISSION_SMS] becomes the system's phone and SMS group labels joined by ",
                    // ".
                    for (int i = 0; i < permissionNames.length; i++) {
                        if (!permissionNamesToString.isEmpty()) {
                            permissionNamesToString += ", ";
                        }
                        switch (permissionNames[i]) {
                            case "PERMISSION_PHONE":
                                // Looks up the framework's own string resource by name, so the
                                // label appears in the device language.
                                permissionNamesToString += getString(Resources.getSystem().getIdentifier("permgrouplab_phone", "string", "android"));
                                break;
                            case "PERMISSION_CONTACTS":
                                permissionNamesToString += getString(Resources.getSystem().getIdentifier("permgrouplab_contacts", "string", "android"));
                                break;
                            case "PERMISSION_STORAGE":
                                permissionNamesToString += getString(Resources.getSystem().getIdentifier("permgrouplab_storage", "string", "android"));
                                break;
                            case "PERMISSION_SMS":
                                permissionNamesToString += getString(Resources.getSystem().getIdentifier("permgrouplab_sms", "string", "android"));
                                break;
                        }
                    }

                    // The description resource plus the appended labels form the format string,
                    // with the app name as its argument.
                    builder.setMessage(String.format(getString(R.string.dialog_permission_app_desc) + "\n\n" + permissionNamesToString, getString(R.string.app_name)));

                    // The dialog stays cancelable so the back key works, while outside touches are
                    // turned off after show() below.
                    builder.setCancelable(true);
                    builder.setPositiveButton(R.string.action_settings, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // This is started from an activity, so unlike the service's version it
                            // needs no NEW_TASK flag.
                            Intent intent = new Intent();
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            Uri uri = Uri.parse("package:" + getApplicationContext().getPackageName());
                            intent.setData(uri);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Logger.info("Activity Not Found", logTag);
                                e.printStackTrace();
                            }

                            finish();
                        }
                    });
                    builder.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                        // Handles the back key itself and returns true, so the dialog's own cancel
                        // handling does not also run for it.
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            boolean result = false;
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_BACK:
                                    dialog.dismiss();
                                    finish();
                                    result = true;
                                    break;
                            }
                            return result;
                        }
                    });
                    // Any remaining cancel also closes the activity, so it does not linger behind
                    // a dismissed dialog.
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                            finish();

                        }
                    });


                    dialog = builder.create();
                    dialog.show();
                    // This is called after show(): outside taps leave the dialog up, and back goes
                    // through the key listener.
                    dialog.setCanceledOnTouchOutside(false);
                }
            }


        }
    }

    @Override
    protected void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
