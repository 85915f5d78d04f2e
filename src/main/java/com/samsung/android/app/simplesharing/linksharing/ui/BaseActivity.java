/*
 * Runs the sign-up and registration flow shared by the link-sharing screens. In onCreate the
 * screen closes at once when UpsmConfig reports that mode is on. Otherwise checkRegistered asks
 * EasyShareChecker whether the device is registered, and either verifies registration or starts
 * sign-up. Sign-up results come back through onActivityResult, and AlarmScheduler reports through
 * esuAuthListener. Both paths meet in verifyRegistration, which ends in onAuthSuccess unless
 * SyncScheduler takes over with the handler. FeatureFlags.isNewSignupFlow picks between launching
 * the auth activity and the older receiver-plus-AlarmScheduler path, and onDestroy undoes the
 * receiver and the "BaseActivity" scheduling.
 */
package com.samsung.android.app.simplesharing.linksharing.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.samsung.android.app.simplesharing.linksharing.common.platform.power.UpsmConfig;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.util.ActivityUtil;
import com.samsung.android.app.simplesharing.linksharing.common.util.FeatureFlags;
import com.samsung.android.app.simplesharing.linksharing.common.util.ToastUtils;
import com.samsung.android.app.simplesharing.linksharing.ui.receiver.ServiceEnabledReceiver;
import com.samsung.android.app.simplesharing.linksharing.working.WorkerStarter;
import com.samsung.android.app.simplesharing.linksharing.working.account.NetworkStateCallback;
import com.samsung.android.app.simplesharing.linksharing.working.account.ServiceUtils;
import com.samsung.android.app.simplesharing.linksharing.working.service.listener.ServiceStateListener;
import com.samsung.android.app.simplesharing.linksharing.working.service.AlarmScheduler;
import com.samsung.android.app.simplesharing.linksharing.working.helper.EasyShareChecker;
import com.samsung.android.app.simplesharing.linksharing.working.sync.SyncScheduler;

public class BaseActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate and stays null before that, which is why finishActivity
     * checks it.
     */
    protected Context context;
    /** The screen itself, for subclasses that set it in their onCreate. */
    protected Activity currentActivity;
    protected ServiceEnabledReceiver serviceReceiver;

    /**
     * Stays null unless a subclass sets it. verifyRegistration treats a null handler as nobody
     * waiting for the sync result, and onAuthFail posts to it only when it is present.
     */
    protected Handler handler = null;
    /**
     * False only for the first checkRegistered call on an instance, because that call sets it to
     * true for every later check.
     */
    protected boolean isAsync = false;
    /**
     * Static, so it is shared by every instance. After one failed check starts sign-up, later
     * failed checks in any instance start nothing until onActivityResult or esuAuthListener
     * clears the flag.
     */
    private static boolean isRetrying = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        boolean upsmModeEnabled = UpsmConfig.getInstance().isUpsmModeEnabled(context);
        Logger.debug("isUpsmModeEnabled : " + upsmModeEnabled, "BaseActivity");
        if(upsmModeEnabled) {
            ToastUtils.showUpsmMessage(context);
            // Only asks the activity to finish; onCreate still returns normally, so code a
            // subclass runs after super.onCreate still executes.
            finishActivity();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterServiceReceiver();
        AlarmScheduler.cancel("BaseActivity");
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returned result re-arms the retry guard, so the next failed registration check can
        // launch sign-up again.
        isRetrying = false;
        switch (requestCode) {
            case 10:
            case 11:
            case 12:
                // Code 11 also counts as success once sign-up is no longer required. For example,
                // code 11 with RESULT_CANCELED and isSignupRequired false takes this branch, while
                // code 10 with RESULT_CANCELED goes to the else branch and closes the screen.
                if (RESULT_OK == resultCode || (requestCode == 11 &&
                        !ServiceUtils.isSignupRequired(context))) {
                    Logger.info("onActivityResult : REQUEST_CODE_ESU_AUTH RESULT_OK, resultCode = "
                            + resultCode, "BaseActivity");
                    if (FeatureFlags.isNewSignupFlow()) {
                        verifyRegistration();
                        EasyShareChecker.refresh();
                    } else {
                        // In the old flow, an idle scheduler gets esuAuthListener, and
                        // verification then waits for its onSuccess. If the scheduler is already
                        // running, verification happens now.
                        if (!AlarmScheduler.isRunning()) {
                            AlarmScheduler.schedule(esuAuthListener, context, "BaseActivity");
                        } else {
                            verifyRegistration();
                        }
                    }
                } else {
                    // A declined sign-up still hands RESULT_OK to the caller before the screen
                    // closes.
                    setResult(RESULT_OK);
                    finishActivity();
                }
                break;
            default:
                Logger.error("onActivityResult : Unsupported requestCode [ "
                        + requestCode + "]", "BaseActivity");
                break;
        }
    }

    /**
     * When trySync returns false no sync was started, so success is reported at once. When a sync
     * was started, success is reported here only if there is no handler; with a handler present,
     * nothing more happens here.
     */
    protected void verifyRegistration() {
        if (!SyncScheduler.trySync(context, handler)) {
            onAuthSuccess();
        } else {
            if (handler == null) {
                onAuthSuccess();
            }
        }
    }

    protected void checkRegistered() {
        Logger.debug("checkRegistered: isAsync = " + isAsync, "BaseActivity");
        // The callback can fire after this method returns. isAsync is set to true right after the
        // call, whenever the callback actually runs.
        EasyShareChecker.checkRegistration(context, isAsync, new NetworkStateCallback() {
                    @Override
                    public void onCheckResult(boolean result) {
                        if (result) {
                            verifyRegistration();
                        } else if (!isRetrying) {
                            // The flag is set before startSignup so that another failed check
                            // arriving meanwhile does not launch sign-up a second time.
                            isRetrying = true;
                            startSignup();
                        }
                    }
                }
        );
        isAsync = true;
    }

    protected boolean isServiceAvailable() {
        // The new flow needs only the worker to be available; the old flow also requires a
        // logged-in account.
        return FeatureFlags.isNewSignupFlow()
                ? WorkerStarter.getInstance().isServiceAvailable()
                : ServiceUtils.isLoggedIn(context)
                && WorkerStarter.getInstance().isServiceAvailable();
    }

    protected void startSignup() {
        if (FeatureFlags.isNewSignupFlow()) {
            // Request code 10 comes back through the 10/11/12 case in onActivityResult.
            ActivityUtil.startEsuAuthActivity(this, 10);
        } else {
            // Register ServiceReceiver if receiver is needed
            if (ServiceUtils.needsServiceReceiver(context)) {
                // The listener unregisters this receiver when it reports success; on failure it
                // also closes the screen.
                serviceReceiver = new ServiceEnabledReceiver(serviceRegisterListener);
                registerReceiver(serviceReceiver,
                        new IntentFilter("com.samsung.android.coreapps.easysignup.ACTION_SERVICE_ON_RESULT"));
            }
            int type = ServiceUtils.getSignupType(context);
            if (!ServiceUtils.isLoggedIn(context)) {
                ServiceUtils.launchSignup(type, this);
            } else {
                // When the account is already logged in, an idle scheduler is started with
                // esuAuthListener. A running scheduler with nothing queued gets the listener
                // queued only, and a running, already-scheduled one is left alone.
                if (!AlarmScheduler.isRunning()) {
                    AlarmScheduler.schedule(esuAuthListener, this, "BaseActivity");
                } else {
                    if (!AlarmScheduler.isScheduled()) {
                        AlarmScheduler.scheduleOnly(esuAuthListener);
                    }
                }
            }
        }
    }

    protected void finishActivity() {
        Logger.info("finishActivity", "BaseActivity");
        // The isFinishing check keeps finish from being requested twice when several callbacks
        // close the screen.
        if(context != null && !isFinishing()) {
            finish();
        }
    }

    /** A screen coming back to the front checks the registration again. */
    protected void refreshOnResume() {
        checkRegistered();
    }

    /** Lets go of what the screen registered before it closes. */
    protected void prepareFinish() {
        unregisterServiceReceiver();
    }

    protected void unregisterServiceReceiver() {
        // The null check and the reset to null let both onDestroy and the listener callbacks call
        // this without unregistering twice.
        if (serviceReceiver != null) {
            unregisterReceiver(serviceReceiver);
            serviceReceiver = null;
        }
    }

    /**
     * Hook for subclasses; the base class only logs. verifyRegistration reaches it on every
     * successful path.
     */
    protected void onAuthSuccess() {
        Logger.info("onAuthSuccess", "BaseActivity");
    }

    protected void onAuthFail() {
        Logger.info("onAuthFail", "BaseActivity");
        if (handler != null) {
            handler.sendEmptyMessage(8);
        }
    }

    protected ServiceStateListener serviceRegisterListener = new ServiceStateListener() {
        @Override
        public void onSuccess() {
            Logger.info("OnServiceRegisterListener : SUCCESS", "BaseActivity");
            unregisterServiceReceiver();
        }

        @Override
        public void onFail() {
            Logger.error("OnServiceRegisterListener : FAIL", "BaseActivity");
            unregisterServiceReceiver();
            finishActivity();
        }
    };

    /**
     * Passed to AlarmScheduler. Success leads to verifyRegistration and failure to onAuthFail.
     */
    protected ServiceStateListener esuAuthListener = new ServiceStateListener() {
        @Override
        public void onSuccess() {
            isRetrying = false;
            verifyRegistration();
        }

        @Override
        public void onFail() {
            Logger.error("OnServiceRegisterListener Esu Fail ", "BaseActivity");
            isRetrying = false;
            onAuthFail();
        }
    };
}
