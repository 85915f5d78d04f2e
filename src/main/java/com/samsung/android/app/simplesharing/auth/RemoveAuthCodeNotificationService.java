/*
 * Removes the auth-code-input notification when started. NotificationManager.cancel matches on
 * both tag and id, so this pair must equal the pair used when the notification was posted.
 */
package com.samsung.android.app.simplesharing.auth;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.app.simplesharing.common.Logger;

public class RemoveAuthCodeNotificationService extends IntentService {
    private static final String tag = RemoveAuthCodeNotificationService.class.getSimpleName();

    public RemoveAuthCodeNotificationService() {
        super(null);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.info("onHandleIntent", tag);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel("SIMPLESHARING_AUTH_CODE_INPUT_NOTI", 1001);
    }
}
