/*
 * Requests runtime permissions on behalf of another intent and, once all are granted, replays that
 * intent. onCreate reads the former intent, the permission names, a request code and a delivery
 * type from its own extras. requestMissingPermissions asks checkPermissionRationale whether to
 * show the system prompt or divert to PermissionDialogActivity. onRequestPermissionsResult then
 * rebuilds the former intent and sends it. The preference flag first_permission_request separates
 * the first request from later ones.
 */
package com.samsung.android.app.simplesharing.linksharing.common.permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.util.PrefManager;

import java.util.ArrayList;

public class PermissionActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private static final String logTag = PermissionActivity.class.getSimpleName();
    /**
     * This is the intent to resend after the grant. Only its component, extras, action and type
     * are copied when it is replayed.
     */
    private Intent formerIntent;
    private ArrayList<String> permissionNames;
    private int requestCode;
    /**
     * A value of 1 sends the former intent as a broadcast; any other value starts it as an
     * activity.
     */
    private int formerIntentType;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        setContentView(R.layout.permission_activity_layout);

        Intent intent = getIntent();
        formerIntent = intent.getParcelableExtra("extra_former_intent");
        permissionNames = intent.getStringArrayListExtra("extra_permission_name_list");
        // -1 marks a missing request code. Together with an absent or empty permission list, it
        // stops setup before any request is made.
        requestCode = intent.getIntExtra("extra_request_code", -1);
        formerIntentType = intent.getIntExtra("extra_former_intent_type", 0);

        if (null == permissionNames || permissionNames.size() == 0 || requestCode == -1) {
            return;
        }

        Logger.info("former = " + formerIntent.toString(), logTag);

        // A saved state means the activity is being recreated while the earlier request is still
        // pending, so requesting again would show a second prompt.
        if (null == savedInstanceState) {
            requestMissingPermissions(requestCode);
        }

    }

    private void requestMissingPermissions(int permissionRequestCode) {

        String[] permissionNamesArray = new String[permissionNames.size()];
        permissionNamesArray = permissionNames.toArray(permissionNamesArray);

        Logger.info("requestPermission : permission has NOT been granted. Requesting permissions.", logTag);
        // A false result means the check has already opened PermissionDialogActivity and finished
        // this activity, so no request is made.
        if (checkPermissionRationale(this, permissionNamesArray)) {
            //shouldShowRequestPermissionRationale
            ActivityCompat.requestPermissions(this, permissionNamesArray,
                    permissionRequestCode);
        }

    }

    /**
     * Returns true when the system prompt should be shown. A permission whose rationale flag is
     * set is skipped, and the first permission without that flag decides the outcome. On the very
     * first request, the method sets the preference flag and returns true. On any later request, a
     * false flag is taken to mean no prompt would appear, so it opens the settings dialog and
     * returns false. If every permission has the flag, the request goes ahead. An empty array
     * returns false.
     */
    public boolean checkPermissionRationale(Activity activity, String[] permission) {
        if (permission.length < 1) {
            Logger.info("shouldShowRequestPermissionRationale : permission is null.", logTag);
            return false;
        }

        for (String aPermission : permission) {
            Logger.info("shouldShowRequestPermissionRationale. permission : " + aPermission, logTag);
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, aPermission)) {
                Logger.info("deny", logTag);
            } else {
                boolean bFirst = PrefManager.getBoolean("first_permission_request", false);
                if (bFirst == false) {
                    Logger.info("shouldShowRequestPermissionRationale. FirstTime pass", logTag);
                    PrefManager.putBoolean("first_permission_request", true);
                    return true;
                } else {

                    // Names are grouped by substring: PHONE, STORAGE and CONTACT map to their
                    // group keys, a name of none of them adds PERMISSION_SMS, and a repeated group
                    // adds nothing. For example, [READ_PHONE_STATE, READ_EXTERNAL_STORAGE,
                    // WRITE_EXTERNAL_STORAGE, RECEIVE_SMS] gives [PERMISSION_PHONE,
                    // PERMISSION_STORAGE, PERMISSION_SMS].
                    ArrayList<String> permissionList = new ArrayList<String>();
                    for (String s : permission) {
                        if (s.contains("PHONE") && !permissionList.contains("PERMISSION_PHONE")) {
                            permissionList.add("PERMISSION_PHONE");
                        } else if (s.contains("STORAGE") && !permissionList.contains("PERMISSION_STORAGE")) {
                            permissionList.add("PERMISSION_STORAGE");
                        } else if (s.contains("CONTACT") && !permissionList.contains("PERMISSION_CONTACTS")) {
                            permissionList.add("PERMISSION_CONTACTS");
                        } else if (!s.contains("PHONE") && !s.contains("STORAGE") && !s.contains("CONTACT")
                                && !permissionList.contains("PERMISSION_SMS")) {
                            permissionList.add("PERMISSION_SMS");
                        }
                    }

                    Intent target = new Intent(activity, PermissionDialogActivity.class);
                    target.putExtra("packagename", activity.getPackageName());
                    target.putExtra("permission", permissionList);
                    target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(target);
                    activity.finish();
                    return false;
                }
            }

        }
        PrefManager.putBoolean("first_permission_request", true);
        return true;
    }

    private boolean allGranted(int[] grantResults) {
        // Results arrive empty when the request was interrupted, and that case counts as not
        // granted.
        if (grantResults.length < 1) {
            return false;
        }

        boolean isAllGranted = true;

        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                isAllGranted = false;
                break;
            }
        }

        return isAllGranted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:
            case 1:
                // Codes 0 and 1 are handled alike, and the activity finishes whether or not every
                // permission was granted.
                if (allGranted(grantResults)) {
                    Logger.info("sending broadcast", logTag);
                    // This local broadcast reaches only receivers in this process and is sent
                    // before the replay.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.samsung.android.app.simplesharing.init_sdk_quota"));

                    ComponentName formerComponent = formerIntent.getComponent();
                    // An intent aimed at another package is never replayed; the activity simply
                    // finishes.
                    if (formerComponent != null && !getPackageName().equals(formerComponent.getPackageName())) {
                        Logger.info("former component is outside of this package", logTag);
                        finish();
                        break;
                    }

                    Intent intent = new Intent();
                    if (formerComponent != null)
                        intent.setComponent(formerComponent);
                    if (formerIntent.getExtras() != null)
                        intent.putExtras(formerIntent.getExtras());
                    if (formerIntent.getAction() != null)
                        intent.setAction(formerIntent.getAction());
                    if (formerIntent.getType() != null)
                        intent.setType(formerIntent.getType());

                    if (formerIntentType == 1) {
                        sendBroadcast(intent);
                    } else {
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Logger.logException(e, logTag);
                        } catch (SecurityException e){
                            Logger.logException(e, logTag);
                        }
                    }
                }
                finish();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }
}
