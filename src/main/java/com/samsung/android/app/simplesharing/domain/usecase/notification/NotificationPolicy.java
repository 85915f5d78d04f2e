package com.samsung.android.app.simplesharing.domain.usecase.notification;

/**
 * Whether the app may post its progress notifications.
 */
public interface NotificationPolicy {
    boolean canNotify();
}
