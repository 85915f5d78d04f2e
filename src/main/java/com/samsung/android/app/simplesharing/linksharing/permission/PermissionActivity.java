/*
 * Requests the runtime permissions named in the launching intent, then replays the intent that was
 * waiting on them. The extras carry that former intent, the permission names, a request code and a
 * former-intent type. When all permissions are granted for request code 0 or 1, it initializes the
 * app and tells SharingHelper. It then rebuilds the former intent inside this package and either
 * broadcasts it or starts it as an activity, depending on the type. For those codes it finishes
 * whether or not the permissions were granted.
 */
package com.samsung.android.app.simplesharing.linksharing.permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.SimpleShareInitializer;
import com.samsung.android.app.simplesharing.linksharing.common.SharingHelper;
import com.samsung.android.app.simplesharing.linksharing.common.AppLog;
import com.samsung.android.app.simplesharing.linksharing.util.PermissionUtils;

import java.util.ArrayList;

public class PermissionActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private static final String logTag = PermissionActivity.class.getSimpleName();

    private Context context;
    private Intent formerIntent;
    private ArrayList<String> permissionNames;
    private int requestCode;
    /**
     * 1 means the former intent was a broadcast; any other value, 0 by default, starts it as an
     * activity.
     */
    private int formerIntentType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.context = this;

        setContentView(R.layout.permission_activity_layout);

        Intent intent = getIntent();
        this.formerIntent = intent.getParcelableExtra("extra_former_intent");
        this.permissionNames = intent.getStringArrayListExtra("extra_permission_name_list");
        this.requestCode = intent.getIntExtra("extra_request_code", -1);
        this.formerIntentType = intent.getIntExtra("extra_former_intent_type", 0);

        // With no names or no request code, the method returns without requesting and without
        // finishing.
        if (null == permissionNames || permissionNames.size() == 0 || requestCode == -1) {
            return;
        }

        AppLog.info("former = " + formerIntent.toString(), logTag);

        // Only on first creation. After a recreation, the request already in flight delivers its
        // result, and asking again would show a second prompt.
        if (savedInstanceState == null) {
            requestPermissions(requestCode);
        }
    }

    private void requestPermissions(int requestCode) {

        String[] permissionArray = new String[permissionNames.size()];
        PermissionUtils.requestPermissions(this, permissionNames.toArray(permissionArray), requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only request codes 0 and 1 belong to this activity; any other code goes to the
        // superclass.
        if (requestCode == 0 || requestCode == 1) {

            // A denial or a partial grant skips the replay and just finishes.
            if (PermissionUtils.isAllGranted(grantResults)) {
                SimpleShareInitializer.initialize(getApplicationContext());
                SharingHelper.onPermissionsGranted(getApplicationContext());
                Intent intent = new Intent();
                ComponentName formerComponent = formerIntent.getComponent();
                // The component is copied only when it points into this app, and setPackage limits
                // resolution to this app either way. Extras and action are copied when present.
                if (formerComponent != null && getPackageName().equals(formerComponent.getPackageName())) {
                    intent.setComponent(formerComponent);
                }
                intent.setPackage(getPackageName());
                if (formerIntent.getExtras() != null) {
                    intent.putExtras(formerIntent.getExtras());
                }
                if (formerIntent.getAction() != null)
                    intent.setAction(formerIntent.getAction());

                // type 1: the former intent was a broadcast
                if (formerIntentType == 1) {
                    sendBroadcast(intent);

                } else {
                    // A missing or forbidden target is logged and finish still runs.
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        AppLog.error(e, logTag);
                    } catch (SecurityException e) {
                        AppLog.error(e, logTag);
                    }
                }
            }

            finish();

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }
}
