/*
 * IntentService that, for any intent it receives, cancels the notification posted under tag
 * SIMPLESHARING_AUTH_CODE_INPUT_NOTI with id 1001.
 */
package com.samsung.android.app.simplesharing.linksharing.auth;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;

import com.samsung.android.app.simplesharing.linksharing.common.AppLog;

public class RemoveAuthCodeNotificationService extends IntentService {
    private static final String TAG = RemoveAuthCodeNotificationService.class.getSimpleName();

    public RemoveAuthCodeNotificationService() {
        super(null);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AppLog.info("onHandleIntent", TAG);
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel("SIMPLESHARING_AUTH_CODE_INPUT_NOTI", 1001);
    }
}
