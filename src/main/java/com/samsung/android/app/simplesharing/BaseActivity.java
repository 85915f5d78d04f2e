/*
 * Gates every screen that extends it behind the sharing service being set up and authorized. On
 * creation it closes itself when UpsmSettings reports the UPSM mode key as enabled.
 * checkRegistered asks AuthChecker whether the device is registered and continues either to
 * ensureAuthorized or to enableService. enableService registers or authorizes through
 * LogoutManager and may also listen for a service-on broadcast. Results from activities started
 * with request codes 10 to 12 come back through onActivityResult. Outcomes end in the
 * onAuthSuccess and onServiceEnableSuccess hooks or in finishActivity, and onDestroy releases the
 * receiver and the LogoutManager registration.
 */
package com.samsung.android.app.simplesharing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import com.samsung.android.app.simplesharing.auth.AuthChecker;
import com.samsung.android.app.simplesharing.bridge.LogoutManager;
import com.samsung.android.app.simplesharing.bridge.listener.AuthResultListener;
import com.samsung.android.app.simplesharing.common.Logger;
import com.samsung.android.app.simplesharing.receiver.ServiceEnabledReceiver;
import com.samsung.android.app.simplesharing.settings.EmergencyConstants;
import com.samsung.android.app.simplesharing.settings.UpsmSettings;
import com.samsung.android.app.simplesharing.system.AppUtils;
import com.samsung.android.app.simplesharing.system.LimitChecker;
import com.samsung.android.app.simplesharing.system.NavigationUtil;
import com.samsung.android.app.simplesharing.system.ToastHelper;

public class BaseActivity extends Activity {
    protected Context context;
    /**
     * Stays null unless a subclass assigns it, and a null handler makes ensureAuthorized call
     * onAuthSuccess directly.
     */
    protected Handler handler = null;
    /**
     * Starts false and is set after the first checkRegistered call, so only that first call passes
     * false to AuthChecker.
     */
    protected boolean registrationChecked = false;
    protected ServiceEnabledReceiver serviceEnabledReceiver;
    /**
     * Both outcomes unregister the service receiver first, so the broadcast and the LogoutManager
     * callback cannot both act on one enable attempt.
     */
    protected AuthResultListener registerListener = new AuthResultListener() {
        @Override
        public void onSuccess() {
            Logger.info("OnServiceRegisterListener : SUCCESS", "BaseActivity");
            unregisterServiceReceiver();
            onServiceEnableSuccess();
        }

        @Override
        public void onFailure() {
            Logger.error("OnServiceRegisterListener : FAIL", "BaseActivity");
            unregisterServiceReceiver();
            finishActivity();
        }
    };
    protected AuthResultListener authListener = new AuthResultListener() {
        @Override
        public void onSuccess() {
            ensureAuthorized();
        }

        @Override
        public void onFailure() {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The activity is finished straight away when this is true, before any registration check
        // runs.
        boolean isUpsmModeEnabled = UpsmSettings.isUpsmModeEnabled(context, EmergencyConstants.UPSM_MODE_KEY);
        Logger.debug("isUpsmModeEnabled : " + isUpsmModeEnabled, "BaseActivity");
        if (isUpsmModeEnabled) {
            ToastHelper.showUpsmMessage(context);
            finishActivity();
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is released before the LogoutManager registration, and both calls are
        // harmless when nothing was registered.
        unregisterServiceReceiver();
        LogoutManager.unregister("BaseActivity");
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 10:
            case 11:
            case 12:
                // All three request codes share one path, and code 11 also counts as success when
                // the account is linked. For example, code 11 with resultCode 0 and a linked
                // account goes on to authorization, while code 10 with resultCode 0 finishes the
                // activity.
                if (Activity.RESULT_OK == resultCode || (requestCode == 11 && AppUtils.isAccountLinked(context))) {
                    Logger.info("onActivityResult : REQUEST_CODE_ESU_AUTH RESULT_OK, resultCode = " + resultCode, "BaseActivity");
                    if (SimpleShareApplication.isUpsmActive()) {
                        ensureAuthorized();
                        AuthChecker.reset();
                    } else if (!LogoutManager.isRegistered()) {
                        LogoutManager.register(authListener, context, "BaseActivity");
                    } else {
                        ensureAuthorized();
                    }
                } else {
                    setResult(Activity.RESULT_OK);
                    finishActivity();
                }
                break;
            default:
                Logger.error("onActivityResult : Unsupported requestCode [ " + requestCode + "]", "BaseActivity");
        }
    }

    protected void ensureAuthorized() {
        // onAuthSuccess runs when LimitChecker reports false or when no handler is set.
        if (!LimitChecker.isWithinLimit(context, handler) || handler == null) {
            onAuthSuccess();
        }
    }

    protected void checkRegistered() {
        Logger.debug("checkRegistered: isAsync = " + registrationChecked, "BaseActivity");
        // The callback sends registered devices to ensureAuthorized and unregistered ones to
        // enableService.
        AuthChecker.checkAuth(context, registrationChecked, new AuthChecker.AuthCallback() {
            @Override
            public void onResult(boolean isRegistered) {
                if (isRegistered) {
                    ensureAuthorized();
                } else {
                    enableService();
                }
            }
        });
        registrationChecked = true;
    }

    protected void enableService() {
        if (SimpleShareApplication.isUpsmActive()) {
            NavigationUtil.openSetup(this);
        } else {
            if (AppUtils.isServiceEnableRequired(context)) {
                // registerListener unregisters this receiver on either outcome, which clears the
                // field again.
                serviceEnabledReceiver = new ServiceEnabledReceiver(registerListener);
                registerReceiver(serviceEnabledReceiver,
                        new IntentFilter("com.samsung.android.coreapps.easysignup.ACTION_SERVICE_ON_RESULT"));
            }

            int errorCode = AppUtils.getServiceErrorCode(context);

            // Only one branch runs: the service error is shown first, then registration is done if
            // missing, then authorization. When the device is already both registered and
            // authorized, nothing is done here.
            if (!AppUtils.isServiceAvailable(context)) {
                AppUtils.showServiceError(errorCode, this);
            } else if (!LogoutManager.isRegistered()) {
                LogoutManager.register(registerListener, this, "BaseActivity");
            } else if (!LogoutManager.isAuthorized()) {
                LogoutManager.authorize(registerListener);
            }
        }
    }

    protected void finishActivity() {
        Logger.info("finishActivity", "BaseActivity");
        // context is null before onCreate, so no finish happens then, and the isFinishing check
        // keeps finish from being called twice.
        if (context != null && !isFinishing()) {
            finish();
        }
    }

    protected void unregisterServiceReceiver() {
        // Clearing the field makes a second call a no-op. Calling unregisterReceiver on a receiver
        // that is not registered throws IllegalArgumentException.
        if (serviceEnabledReceiver != null) {
            unregisterReceiver(serviceEnabledReceiver);
            serviceEnabledReceiver = null;
        }
    }

    /**
     * Hook for subclasses: the base version only logs.
     */
    protected void onAuthSuccess() {
        Logger.info("onAuthSuccess", "BaseActivity");
    }

    protected void onServiceEnableSuccess() {
        Logger.info("onServiceEnableSuccess", "BaseActivity");
    }
}
