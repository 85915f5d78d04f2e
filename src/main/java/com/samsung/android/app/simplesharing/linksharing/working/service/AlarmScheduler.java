package com.samsung.android.app.simplesharing.linksharing.working.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.working.helper.EasyShareChecker;
import com.samsung.android.app.simplesharing.linksharing.working.sdk.SdkManager;
import com.samsung.android.app.simplesharing.linksharing.working.sdk.callback.SdkCallback;
import com.samsung.android.app.simplesharing.linksharing.working.service.listener.ServiceStateListener;
import com.samsung.android.sdk.enhancedfeatures.EnhancedFeaturesInitializer;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.account.AccountStore;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.request.AccountCall;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.ui.SmsAuthenticatorActivity;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.SignupService;
import com.samsung.android.sdk.enhancedfeatures.internal.DeviceAuthUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonUtil;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.account.io.AuthReqInfo;
import com.samsung.android.sdk.ssf.account.io.JoinReqInfo;
import com.samsung.android.sdk.ssf.account.io.JoinResponse;

/**
 * Registers the device for link sharing with the sign-up SDK, one run at a time, and tells the
 * listener that started it (and one more queued listener) how it ended. A phone not verified yet
 * is verified first on the SDK's screen; the verified device then signs in with the SDK's server
 * (the SDK's sign-in state is the registration) and the SDK's service is turned on, which its
 * service-on result broadcast announces. A screen that goes away cancels its run by its tag; the
 * registration itself still completes. verifyAuthCode authorizes a PC with the code it shows.
 */
public class AlarmScheduler {

    /** What the SDK's verification screen sends its messenger once the phone is verified. */
    private static final int TOKEN_MT_AUTH = 80;

    private static ServiceStateListener current;
    private static String currentTag;
    private static ServiceStateListener queued;
    private static boolean running;

    public interface AuthCallback {
        void onVerified(boolean success);
    }

    public static boolean isRunning() {
        return running;
    }

    public static boolean isScheduled() {
        return queued != null;
    }

    public static void schedule(ServiceStateListener listener, Context context, String tag) {
        current = listener;
        currentTag = tag;
        running = true;
        final Context appContext = context.getApplicationContext();
        EnhancedFeaturesInitializer.initialize(appContext);
        if (DeviceAuthUtils.isDeviceAuthenticated(appContext)) {
            signIn(appContext);
            return;
        }
        Handler verified = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == TOKEN_MT_AUTH) {
                    signIn(appContext);
                } else {
                    finish(false);
                }
            }
        };
        Intent intent = new Intent(appContext, SmsAuthenticatorActivity.class)
                .putExtra("extra_cb_handler", new Messenger(verified));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static void signIn(final Context context) {
        JoinReqInfo join = new JoinReqInfo(CommonUtil.getDeviceId(), SimUtil.getCurrentSimId());
        boolean sent = AccountCall.send("/join", join, JoinResponse.class, 0, new Answer() {
            @Override
            void onAnswer(boolean ok, Object serverBody) {
                if (!ok) {
                    finish(false);
                    return;
                }
                AccountStore.setSignInState(((JoinResponse) serverBody).getAccessToken());
                EasyShareChecker.refresh();
                SdkManager.enableService(new SdkCallback() {
                    @Override
                    public void onSuccess() {
                        SignupService.sendServiceOnResult(context, true);
                        finish(true);
                    }

                    @Override
                    public void onFailure() {
                        SignupService.sendServiceOnResult(context, false);
                        finish(false);
                    }
                });
            }
        });
        if (!sent) {
            finish(false);
        }
    }

    /** Sends the code a PC shows to the SDK's server, which authorizes that PC for this phone. */
    public static void verifyAuthCode(String authCode, final AuthCallback callback) {
        AuthReqInfo body = new AuthReqInfo(CommonUtil.getDeviceId(), SimUtil.getCurrentSimId(), "2FA", authCode);
        boolean sent = AccountCall.send("/auth/2fa", body, Object.class, 0, new Answer() {
            @Override
            void onAnswer(boolean ok, Object serverBody) {
                callback.onVerified(ok);
            }
        });
        if (!sent) {
            callback.onVerified(false);
        }
    }

    /**
     * Signs the device out: the SDK's service for this device is turned off, its sign-in state
     * cleared and the heart beat stopped; the service-off result broadcast then lets the app stop
     * link sharing. The listener hears how it ended.
     */
    public static void signOut(final ServiceStateListener listener, Context context) {
        final Context appContext = context.getApplicationContext();
        EnhancedFeaturesInitializer.initialize(appContext);
        SdkManager.disableService(new SdkCallback() {
            @Override
            public void onSuccess() {
                AccountStore.setSignInState(null);
                EasyShareChecker.refresh();
                SdkManager.cancelAlarms(appContext);
                SignupService.sendServiceOffResult(appContext, true);
                listener.onSuccess();
            }

            @Override
            public void onFailure() {
                listener.onFail();
            }
        });
    }

    /** Queues a listener for the end of the run in progress. */
    public static void scheduleOnly(ServiceStateListener listener) {
        queued = listener;
    }

    public static void cancel(String tag) {
        if (tag != null && tag.equals(currentTag)) {
            current = null;
            currentTag = null;
        }
    }

    private static void finish(boolean success) {
        Logger.info("registration " + (success ? "done" : "failed"), "AlarmScheduler");
        ServiceStateListener[] listeners = {current, queued};
        current = null;
        currentTag = null;
        queued = null;
        running = false;
        for (ServiceStateListener listener : listeners) {
            if (listener == null) {
                continue;
            }
            if (success) {
                listener.onSuccess();
            } else {
                listener.onFail();
            }
        }
    }

    /** The server's answer: ok on HTTP 200. */
    private abstract static class Answer implements SsfListener {
        abstract void onAnswer(boolean ok, Object serverBody);

        @Override
        public void onResponse(int requestTag, Object serverBody, SsfResult result, Object requestState) {
            onAnswer(result.httpStatusCode == 200, serverBody);
        }

        @Override
        public void onProgress(int requestTag, int requestState, Object serverBody) {
        }
    }
}
