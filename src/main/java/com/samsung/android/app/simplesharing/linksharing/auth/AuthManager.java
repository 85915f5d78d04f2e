/*
 * Posts a high-importance notification asking the user to type the code a PC shows. Tapping it, or
 * its full-screen intent, opens AuthCodeInputActivity with the PC's model number. On Android O and
 * later the channel is created on every call, which the system accepts again once the channel
 * exists.
 */
package com.samsung.android.app.simplesharing.linksharing.auth;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.ui.auth.AuthCodeInputActivity;

/**
 * A PC asks to be authorized: the notification (tag SIMPLESHARING_AUTH_CODE_INPUT_NOTI, id 1001,
 * which RemoveAuthCodeNotificationService takes away) opens the screen where the user types the
 * code the PC shows.
 */
public class AuthManager {
    private static final AuthManager instance = new AuthManager();

    public static AuthManager getInstance() {
        return instance;
    }

    /** modelNumber: the PC's model, shown on the screen (null: unknown). */
    public void handleAuthCodeInput(Context context, String modelNumber) {
        // NEW_TASK lets the screen start from a context that is not an activity.
        Intent input = new Intent(context, AuthCodeInputActivity.class)
                .putExtra("model_number", modelNumber)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 1001 with FLAG_UPDATE_CURRENT means a repeat call replaces the pending
        // intent's extras, so the latest model number is shown.
        PendingIntent open = PendingIntent.getActivity(context, 1001, input, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("auth_code",
                    context.getString(R.string.auth_code_input_title), NotificationManager.IMPORTANCE_HIGH));
        }
        // The tag and id 1001 together identify the notification: a repeat call replaces it, and
        // removal must use the same pair. Auto-cancel removes it once tapped.
        manager.notify("SIMPLESHARING_AUTH_CODE_INPUT_NOTI", 1001, new NotificationCompat.Builder(context, "auth_code")
                .setSmallIcon(R.drawable.noti_link_sharing)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.auth_code_input_title))
                .setContentIntent(open)
                .setFullScreenIntent(open, true)
                .setAutoCancel(true)
                .build());
    }
}
