/*
 * Worker-thread handler for notification actions, selected by the extra_noti_action_type extra.
 * Value 1 starts PermissionActivity with all incoming extras, and 3 opens the app's system
 * settings page. Values 1, 2 and 3 all cancel the permission notification, and any other value
 * does nothing.
 */
package com.samsung.android.app.simplesharing.linksharing.common.permission;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;

public class RemovePermissionNotificationService extends IntentService {

    private static final String logTag = RemovePermissionNotificationService.class.getSimpleName();
    public RemovePermissionNotificationService() {
        super(null);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.info("onHandleIntent", logTag);
        int notiType = intent.getIntExtra("extra_noti_action_type", 0);
        Logger.info("notiType = " + notiType, logTag);
        switch (notiType) {
            case 1:
                Intent permissionIntent = new Intent (this, PermissionActivity.class);
                // Every extra is forwarded unchanged, so the sender must include the former
                // intent, permission list and request code that PermissionActivity reads.
                permissionIntent.putExtras(intent.getExtras());
                // NEW_TASK is required when starting an activity from a Service context; the
                // settings intent below sets it for the same reason.
                permissionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(permissionIntent);
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel("simple_sharing_permission_notification", 0);
                break;
            case 2:
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel("simple_sharing_permission_notification", 0);
                break;
            case 3:
                Intent it = new Intent();
                it.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                Uri uri = Uri.parse("package:" + getApplicationContext().getPackageName());
                it.setData(uri);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(it);
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel("simple_sharing_permission_notification", 0);
                break;

        }

    }
}
