/*
 * Handles result broadcasts from the easy-signup component. A terms-consent result turns the SDK
 * service on when it is off. Service on/off results bring the SDK service in line with the
 * connection state from ServiceStatus, then refresh notifications after enabling or run
 * Downloader.startDownload after disabling. Nothing happens on unsupported devices, without
 * permission, or for a null or empty action.
 */
package com.samsung.android.app.simplesharing.linksharing.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.permission.PermissionUtil;
import com.samsung.android.app.simplesharing.linksharing.common.util.DeviceUtil;
import com.samsung.android.app.simplesharing.linksharing.working.core.Downloader;
import com.samsung.android.app.simplesharing.linksharing.working.core.ServiceStatus;
import com.samsung.android.app.simplesharing.linksharing.working.sdk.SdkManager;
import com.samsung.android.app.simplesharing.linksharing.working.sdk.callback.SdkCallback;
import com.samsung.android.app.simplesharing.linksharing.working.notification.receiver.NotificationUpdater;

public class EasySignUpRegReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        if (DeviceUtil.isUnsupported()) {
            return;
        }

        if (intent == null || TextUtils.isEmpty(intent.getAction()) ||
                !PermissionUtil.hasPermission(context)) return;

        String action = intent.getAction();
        Logger.debug("EasySignUpRegReceiver onReceive : action = " + action, "LS EasySignUpRegReceiver");

        if (action.equals("com.samsung.android.coreapps.easysignup.ACTION_SDK_REQ_AUTH_RESULT")) {
            // -1 is both the default for a missing extra and the value logged as failure. 0 and 1
            // proceed, and any other value is ignored without a log.
            int tncAuth = intent.getIntExtra("tnc", -1);
            if (tncAuth == 0 || tncAuth == 1) {
                registerSdkCallback(context);
            } else if (tncAuth == -1) {
                Logger.debug("tnc Auth fail", "LS EasySignUpRegReceiver");
            }
        } else if (action.equals("com.samsung.android.coreapps.easysignup.ACTION_SERVICE_ON_RESULT")) {
            handleServiceOnOffResult(context, intent, true);
        } else if (action.equals("com.samsung.android.coreapps.easysignup.ACTION_SERVICE_OFF_RESULT")) {
            handleServiceOnOffResult(context, intent, false);
        }
    }

    private void registerSdkCallback(final Context context) {
        // Enabling runs only when the SDK service is off. Success and failure callbacks are both
        // empty, so the outcome is not acted on.
        boolean isSdkServiceEnabled = SdkManager.isServiceEnabled();
        if (!isSdkServiceEnabled) {
            SdkManager.enableService(new SdkCallback() {
                @Override
                public void onSuccess() {}

                @Override
                public void onFailure() {}
            }, context);
        }
    }

    private void handleServiceOnOffResult(final Context context, Intent intent, boolean isServiceOn) {
        String extraResultKey = isServiceOn ? "extra_service_on_result" :
                "extra_service_off_result";
        // A missing result extra reads as -1, so only an explicit 0 goes on. Any nonzero code
        // stops after the warning.
        int result = intent.getIntExtra(extraResultKey, -1);
        if (result != 0) {
            Logger.warn("SERVICE_ON_OFF failed, result=" + result, "LS EasySignUpRegReceiver");
            return;
        }

        // Both states are read once after a successful result and passed down, so the branches
        // below act on this snapshot.
        boolean isSvcEnabled = ServiceStatus.isConnected(context);
        boolean isSdkSvcEnabled = SdkManager.isSdkServiceEnabled();
        Logger.warn("handleServiceOnOffFromESU, isSvcEnabled = " + isSvcEnabled +
                " isSdkSvcEnabled=" + isSdkSvcEnabled + " isServiceOn: " + isServiceOn,
                "LS EasySignUpRegReceiver");

        if (isServiceOn) {
            enableServiceIfNeeded(context, isSvcEnabled, isSdkSvcEnabled);
        } else {
            disableServiceIfNeeded(context, isSvcEnabled, isSdkSvcEnabled);
        }
    }

    private void enableServiceIfNeeded(final Context context, boolean isSvcEnabled, boolean isSdkSvcEnabled) {
        // Acts only when ServiceStatus reports connected; otherwise an on-result changes nothing.
        // If the SDK service is already on, the notification is refreshed at once. Otherwise the
        // refresh waits for enableService to succeed and is skipped on failure.
        if (isSvcEnabled) {
            if (isSdkSvcEnabled) {
                refreshNotification(context);
            } else {
                // This enableService call passes no context, unlike the one in
                // registerSdkCallback.
                SdkManager.enableService(new SdkCallback() {
                    @Override
                    public void onSuccess() {
                        Logger.debug("enableService success", "LS EasySignUpRegReceiver");
                        refreshNotification(context);
                    }

                    @Override
                    public void onFailure() {}
                });
            }
        }
    }

    private void disableServiceIfNeeded(final Context context, boolean isSvcEnabled, boolean isSdkSvcEnabled) {
        // Mirrors enabling but acts only when not connected. It runs disableLinkSharing
        // immediately if the SDK service is already off, or after disableService succeeds
        // otherwise.
        if (!isSvcEnabled) {
            if (!isSdkSvcEnabled) {
                disableLinkSharing(context);
            } else {
                SdkManager.disableService(new SdkCallback() {
                    @Override
                    public void onSuccess() {
                        Logger.debug("disableService success", "LS EasySignUpRegReceiver");
                        disableLinkSharing(context);
                    }

                    @Override
                    public void onFailure() {}
                });
            }
        }
    }

    private void refreshNotification(Context context) {
        NotificationUpdater notifi = new NotificationUpdater(context);
        notifi.refresh();
    }

    /**
     * Its whole effect is Downloader.startDownload. Both disable paths end here.
     */
    private void disableLinkSharing(Context context) {
        Downloader.startDownload(context);
    }
}
