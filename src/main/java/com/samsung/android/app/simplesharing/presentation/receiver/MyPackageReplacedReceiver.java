/*
 * On the package-replaced broadcast, chains in this order taskRunner, the app-tray task, and the
 * policy and token use cases, with a lambda that logs a throwable. The app-tray task decides
 * whether to place the icon in the app tray and keeps the shortcut setting consistent with that.
 * It also marks the app as not updatable and consumes the installed-from-stub flag before saving
 * the update state.
 */
package com.samsung.android.app.simplesharing.presentation.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import c.a.a_2;

import d.a.b_2;

import com.samsung.android.app.simplesharing.domain.model.AppUpdateState;
import com.samsung.android.app.simplesharing.domain.model.StorageInfo;
import com.samsung.android.app.simplesharing.domain.usecase.auth.RefreshDeviceAccessTokenUseCase;
import com.samsung.android.app.simplesharing.domain.usecase.policy.PolicyUseCase;
import com.samsung.android.app.simplesharing.domain.usecase.session.SessionRepository;
import com.samsung.android.app.simplesharing.domain.usecase.session.ShareSessionUseCase;
import com.samsung.android.app.simplesharing.domain.usecase.settings.FileListRepository;
import com.samsung.android.app.simplesharing.domain.usecase.settings.NotificationRepository;
import com.samsung.android.app.simplesharing.domain.usecase.settings.TaskRunner;
import com.samsung.android.app.simplesharing.ui.common.util.AppTray;
import com.samsung.android.app.simplesharing.util.FeatureFlags;
import com.samsung.android.app.simplesharing.util.Logger;

/**
 * 앱이 업데이트 되었을 때 수신.
 * - 앱트레이에 아이콘 추가 여부 처리
 * - 정책 데이터 초기화
 * - Access token 갱신
 */
public class MyPackageReplacedReceiver extends BroadcastReceiver {
    private static final String MY_PACKAGE_TAG = "MyPackageReplacedReceiver";

    /**
     * The settings, notification, session and share-session collaborators are used by
     * createAppTrayTask. taskRunner, policyUseCase and tokenUseCase are used by onReceive.
     */
    TaskRunner taskRunner;
    PolicyUseCase policyUseCase;
    SessionRepository sessionRepository;
    NotificationRepository notificationRepository;
    FileListRepository settingsRepository;
    ShareSessionUseCase shareSessionUseCase;
    RefreshDeviceAccessTokenUseCase tokenUseCase;

    /**
     * Cases for the first block: feature supported, launcher icon visible and shortcut off adds
     * the icon and saves shortcut on. Feature supported with shortcut already on adds the icon and
     * saves nothing. Feature unsupported skips both, whatever the flags.
     */
    private b_2 createAppTrayTask(Context context) {
        return b_2.s(() -> {
           boolean isLauncherIcon = AppTray.isLaunchableApp(context);
           boolean isShortcutOn = settingsRepository.execute().isShortcutOn();

           Logger.info(MY_PACKAGE_TAG, "isLaunchableApp: " + isLauncherIcon +
                   ", isShortcutOn: " + isShortcutOn);

            if (FeatureFlags.isSupported() && (isLauncherIcon || isShortcutOn)) {
                // 앱이 노출되고 있거나 바로가기 설정이 켜져 있으면 앱트레이에 아이콘 추가
                Logger.info(MY_PACKAGE_TAG, "addToAppTray");
                AppTray.addToAppTray(context);
                if (!isShortcutOn) { // 바로가기 설정 켜기
                    // StorageInfo is read again here rather than reusing the earlier read. Only
                    // the shortcut flag is changed before it is saved through
                    // notificationRepository.
                    StorageInfo storageInfo = settingsRepository.execute();
                    storageInfo.setShortcutOn(true);
                    notificationRepository.execute(storageInfo);
                }
            }

            // Runs whatever the block above decided, so the update state is saved with updatable
            // false even when the feature check fails.
            AppUpdateState appUpdateState = sessionRepository.execute();
            appUpdateState.setUpdatable(false);
            Logger.info(MY_PACKAGE_TAG, "AppUpdatable = NO_UPDATE");

            // A stub-installed app gets the app-tray icon even when the feature check above
            // failed. The flag is cleared in the saved state so a later replacement does not
            // repeat this.
            if (appUpdateState.isInstalledFromStub()) {
                Logger.info(MY_PACKAGE_TAG, "installed from stub");
                AppTray.addToAppTray(context);
                appUpdateState.setInstalledFromStub(false);
            }
            shareSessionUseCase.execute(appUpdateState);
        });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other or null intent is logged and dropped before a_2.c runs.
        if (intent == null || !Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            Logger.error(MY_PACKAGE_TAG, "unknown intent : " + (intent == null ? "null" : intent.getAction()));
            return;
        }

        a_2.c(this, context);

        // The app-tray task is built inside a lambda, so createAppTrayTask is called only when
        // that lambda is invoked. The policy and token results are both handed to b_2.u, each with
        // a lambda that logs its completion.
        taskRunner.execute()
                .b(b_2.k(() -> createAppTrayTask(context)))
                .b(b_2.k(() -> b_2.u(policyUseCase.execute()
                        .m(()-> Logger.info(MY_PACKAGE_TAG, "clear policy complete ")),
                    tokenUseCase.execute()
                            .m(() -> Logger.info(MY_PACKAGE_TAG, "mRefreshDeviceAccessTokenUseCase complete")))
                ))
                .n(e -> Logger.exception(MY_PACKAGE_TAG, e))
                .x()
                .D(d.a.h0.a_2.c())
                .A();
    }
}
