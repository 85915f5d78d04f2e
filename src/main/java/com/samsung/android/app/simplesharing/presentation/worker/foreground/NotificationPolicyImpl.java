/*
 * Answers canNotify by asking NotificationManagerCompat, on each call, whether the app's
 * notifications are enabled. A settings change therefore applies to the next notification a worker
 * posts.
 */
package com.samsung.android.app.simplesharing.presentation.worker.foreground;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.samsung.android.app.simplesharing.domain.usecase.notification.NotificationPolicy;

/**
 * The workers may notify while the user allows the app's notifications.
 */
class NotificationPolicyImpl implements NotificationPolicy {
    private final Context context;

    NotificationPolicyImpl(Context context) {
        this.context = context;
    }

    @Override
    public boolean canNotify() {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
