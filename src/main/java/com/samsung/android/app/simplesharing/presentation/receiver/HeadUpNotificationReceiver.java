/*
 * Handles the buttons of a heads-up notification. After injection, an accept action records
 * analytics, enables the app tray, turns the shortcut setting on and clears the
 * installed-from-stub flag. A dismiss action records analytics only. Any action that carries a
 * notification id then cancels that notification.
 */
package com.samsung.android.app.simplesharing.presentation.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import dagger.android.AndroidInjection;

import javax.inject.Inject;

import com.samsung.android.app.simplesharing.domain.model.AppUpdateState;
import com.samsung.android.app.simplesharing.domain.model.StorageInfo;
import com.samsung.android.app.simplesharing.domain.usecase.session.SessionRepository;
import com.samsung.android.app.simplesharing.domain.usecase.session.ShareSessionUseCase;
import com.samsung.android.app.simplesharing.domain.usecase.settings.FileListRepository;
import com.samsung.android.app.simplesharing.domain.usecase.settings.NotificationRepository;
import com.samsung.android.app.simplesharing.ui.common.util.AppTray;
import com.samsung.android.app.simplesharing.ui.common.util.analytics.Analytics;
import com.samsung.android.app.simplesharing.util.Logger;

import java.util.Optional;

/**
 * 헤드업 알림 - 허용/거절한 결과를 수신 처리
 */
public class HeadUpNotificationReceiver extends BroadcastReceiver {
    private static final String NOTI_RECEIVER_TAG = "HeadUpNotificationReceiver";

    @Inject
    SessionRepository sessionRepository;
    @Inject
    NotificationRepository notificationRepository;
    @Inject
    ShareSessionUseCase shareSessionUseCase;
    @Inject
    FileListRepository settingsRepository;

    public HeadUpNotificationReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Returning before injection keeps broadcasts without an action from touching the
        // dependencies.
        if (intent == null || intent.getAction() == null) {
            return;
        }

        AndroidInjection.inject(this, context);

        // -1 marks a missing id. Without a real id the action is ignored and no notification is
        // cancelled.
        int notificationId = intent.getIntExtra("notification_id", -1);

        if (!TextUtils.isEmpty(intent.getAction()) && (notificationId != -1)) {
            Logger.info(NOTI_RECEIVER_TAG, "onReceive(): " + intent.getAction());

            switch (intent.getAction()) {
                case "action_head_up_accept":
                    Analytics.sendEvent("110", "1004");
                    AppTray.enable(context);
                    // StorageInfo is read through settingsRepository and written back through
                    // notificationRepository. The shortcut flag has to be set between the two so
                    // the saved copy holds it.
                    StorageInfo storageInfo = settingsRepository.execute();
                    storageInfo.setShortcutOn(true);
                    notificationRepository.execute(storageInfo);

                    // Same pattern for AppUpdateState: the flag is cleared on the instance
                    // returned by sessionRepository, then that instance is passed to
                    // shareSessionUseCase.
                    AppUpdateState updateState = sessionRepository.execute();
                    updateState.setInstalledFromStub(false);
                    shareSessionUseCase.execute(updateState);
                    break;
                case "action_head_up_dismiss":
                    Analytics.sendEvent("110", "1005");
                    break;
            }

            // Runs for every action that reached the switch, including unknown ones, so the
            // notification is removed whichever button was pressed. A null NotificationManager
            // skips the cancel.
            Optional.ofNullable((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .ifPresent(n -> n.cancel(notificationId));
        }
    }
}
