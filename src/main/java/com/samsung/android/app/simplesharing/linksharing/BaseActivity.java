/*
 * Base activity for the link-sharing screens: it closes itself at start when the power-saving mode
 * setting is on, and otherwise drives the sign-up and registration flow until it reaches the
 * onAuthSuccess hook. checkRegistered asks AuthClient whether the device is registered. A positive
 * answer goes to verifyAuth. A negative one goes to startSignUp, which either hands off to the
 * broker, launches sign-up, or registers or activates through LogoutHelper with esuListener, whose
 * success also leads to verifyAuth. Results from launched sign-up screens return through
 * onActivityResult and rejoin the same path. The service receiver exists only between startSignUp
 * and the first callback or onDestroy.
 */
package com.samsung.android.app.simplesharing.linksharing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import com.samsung.android.app.simplesharing.linksharing.auth.AuthClient;
import com.samsung.android.app.simplesharing.linksharing.system.SettingsKeys;
import com.samsung.android.app.simplesharing.linksharing.system.UpsmHelper;
import com.samsung.android.app.simplesharing.linksharing.common.AppLog;
import com.samsung.android.app.simplesharing.linksharing.util.BrokerNavigator;
import com.samsung.android.app.simplesharing.linksharing.util.SizeChecker;
import com.samsung.android.app.simplesharing.linksharing.util.TaskUtil;
import com.samsung.android.app.simplesharing.linksharing.util.ToastUtil;
import com.samsung.android.app.simplesharing.linksharing.service.LogoutHelper;
import com.samsung.android.app.simplesharing.linksharing.service.listener.LogoutCallback;
import com.samsung.android.app.simplesharing.linksharing.receiver.ServiceEnabledReceiver;

public class BaseActivity extends Activity {

    protected Context context;
    protected Handler handler = null;
    protected boolean isAsync = false;
    protected ServiceEnabledReceiver serviceReceiver;

    /**
     * Given to ServiceEnabledReceiver. Both outcomes unregister the receiver, so it never outlives
     * one result; a failure also closes the screen.
     */
    protected LogoutCallback registerListener = new LogoutCallback() {
        @Override
        public void onSuccess() {
            AppLog.info("OnServiceRegisterListener : SUCCESS", "BaseActivity");
            unregisterServiceReceiver();
        }

        @Override
        public void onFailure() {
            AppLog.error("OnServiceRegisterListener : FAIL", "BaseActivity");
            unregisterServiceReceiver();
            finishActivity();
        }
    };

    /**
     * Listener for LogoutHelper register and activate. Success resumes the flow at verifyAuth.
     * Failure is reported as message what 8 only when a subclass has set handler; otherwise it is
     * just logged.
     */
    protected LogoutCallback esuListener = new LogoutCallback() {
        @Override
        public void onSuccess() {
            verifyAuth();
        }

        @Override
        public void onFailure() {
            AppLog.error("OnServiceRegisterListener Esu Fail ", "BaseActivity");
            if (handler != null) {
                handler.sendEmptyMessage(8);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        boolean isUpsmMode = UpsmHelper.isEnabled(context, SettingsKeys.UPSM_MODE);
        AppLog.debug("isUpsmModeEnabled : " + isUpsmMode, "BaseActivity");
        // finishActivity only schedules the finish, so onCreate still returns normally and a
        // subclass's onCreate keeps running after super.
        if (isUpsmMode) {
            ToastUtil.showUpsmToast(context);
            finishActivity();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before the release means no broadcast is delivered to the destroyed
        // activity.
        unregisterServiceReceiver();
        LogoutHelper.release("BaseActivity");
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 10:
            case 11:
            case 12:
                // Any RESULT_OK proceeds. For request 11 a non-OK result still proceeds when
                // TaskUtil.isAuthorized reports true; for example, request 11 with RESULT_CANCELED
                // on an authorized device continues, but request 10 with the same result finishes.
                if ((resultCode == RESULT_OK) || ((requestCode == 11) && TaskUtil.isAuthorized(context))) {
                    AppLog.info("onActivityResult : REQUEST_CODE_ESU_AUTH RESULT_OK, resultCode = " + resultCode, "BaseActivity");
                    if (SimpleShareApplication.isBrokerMode()) {
                        verifyAuth();
                        AuthClient.onAuthCompleted();
                    } else if (!LogoutHelper.isRegistered()) {
                        LogoutHelper.register(esuListener, context, "BaseActivity");
                    } else {
                        verifyAuth();
                    }
                } else {
                    // This branch also reports RESULT_OK to the caller before closing.
                    setResult(Activity.RESULT_OK);
                    finishActivity();
                }
                break;
            default:
                AppLog.error("onActivityResult : Unsupported requestCode [ " + requestCode + "]", "BaseActivity");
                break;
        }
    }

    protected void verifyAuth() {
        // SizeChecker.check may post to handler and returns whether a confirmation is needed.
        // onAuthSuccess runs here only when there is no handler to deliver a confirmation or none
        // is needed; otherwise it is not called from this method.
        boolean needConfirmation = SizeChecker.check(context, handler);
        if (handler == null || !needConfirmation) {
            onAuthSuccess();
        }
    }

    protected void checkRegistered() {
        AppLog.debug("checkRegistered: isAsync = " + isAsync, "BaseActivity");
        // The first call runs with isAsync false and every later call with true, because the flag
        // is set only after the request is issued.
        AuthClient.checkRegistered(this.context, isAsync, new AuthClient.AuthCallback() {
            @Override
            public void onResult(boolean isAuthDone) {
                if (isAuthDone) {
                    verifyAuth();
                } else {
                    startSignUp();
                }
            }
        });
        isAsync = true;
    }

    protected void startSignUp() {
        if (SimpleShareApplication.isBrokerMode()) {
            BrokerNavigator.start(this);
        } else {
            // The receiver is registered before the sign-up flow is started, so it is already in
            // place when the service-on result broadcast arrives.
            if (TaskUtil.needsServiceOnResult(context)) {
                serviceReceiver = new ServiceEnabledReceiver(registerListener);
                IntentFilter filter = new IntentFilter("com.samsung.android.coreapps.easysignup.ACTION_SERVICE_ON_RESULT");
                registerReceiver(serviceReceiver, filter);
            }

            int upsmMode = TaskUtil.getMode(context);
            // The steps go in order: an unfinished sign-up is launched, a finished one is
            // registered, and a registered but inactive one is activated. When all three are done,
            // nothing happens here.
            if (!TaskUtil.isSignUpCompleted(context)) {
                TaskUtil.launchSignUp(upsmMode, this);
            } else if (!LogoutHelper.isRegistered()) {
                LogoutHelper.register(esuListener, this, "BaseActivity");
            } else if (!LogoutHelper.isActivated()) {
                LogoutHelper.activate(esuListener);
            }
        }
    }

    protected void finishActivity() {
        AppLog.info("finishActivity", "BaseActivity");
        // The isFinishing check stops a second finish when several callbacks close the screen.
        if (context != null && !isFinishing()) {
            finish();
        }
    }

    protected void unregisterServiceReceiver() {
        // The field is cleared after unregistering, so a later call from a callback or onDestroy
        // is a no-op. Calling unregisterReceiver twice would throw IllegalArgumentException.
        if (serviceReceiver != null) {
            unregisterReceiver(serviceReceiver);
            serviceReceiver = null;
        }
    }

    /**
     * Default hook that only logs; subclasses override it to continue after verifyAuth.
     */
    protected void onAuthSuccess() {
        AppLog.info("onAuthSuccess", "BaseActivity");
    }
}
