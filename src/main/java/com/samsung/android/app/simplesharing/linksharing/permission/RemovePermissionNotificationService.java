/*
 * Runs a chosen permission-notification action on the IntentService worker thread, selected by
 * "extra_noti_action_type". Type 1 starts PermissionActivity with every incoming extra so it can
 * request again. Type 2 only clears the notification, and type 3 opens this app's details
 * settings. Types 1 to 3 cancel the notification tagged "simple_sharing_permission_notification"
 * with id 0, and any other type does nothing.
 */
package com.samsung.android.app.simplesharing.linksharing.permission;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.samsung.android.app.simplesharing.linksharing.SimpleShareApplication;
import com.samsung.android.app.simplesharing.linksharing.common.AppLog;

public class RemovePermissionNotificationService extends IntentService {

    private static final String logTag = RemovePermissionNotificationService.class.getSimpleName();

    public RemovePermissionNotificationService() {
        super(null);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        AppLog.info("onHandleIntent", logTag);

        int notiType = intent.getIntExtra("extra_noti_action_type", 0);
        AppLog.info("notiType = " + notiType, logTag);
        switch (notiType) {
            case 1: { // Recall

                Intent intent1 = new Intent(this, PermissionActivity.class);
                // The extras PermissionActivity reads, such as the former intent, permission names
                // and request code, must already be on this intent.
                intent1.putExtras(intent.getExtras());

                // Starting an activity from a service, which is not an activity context, requires
                // a new task.
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent1);

                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel("simple_sharing_permission_notification",
                        0);
            }
            break;

            case 2: // Cancel
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel("simple_sharing_permission_notification", 0);
                break;

            case 3: { // Settings
                // The package name comes from the application context and is used to build the
                // package URI for the settings screen.
                Context context = SimpleShareApplication.getAppContext();
                Intent intent2 = new Intent();
                intent2.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent2.setData(Uri.parse("package:" + context.getPackageName()));
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent2);

                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel("simple_sharing_permission_notification", 0);
            }
            break;

            default:
                break;
        }
    }

}
