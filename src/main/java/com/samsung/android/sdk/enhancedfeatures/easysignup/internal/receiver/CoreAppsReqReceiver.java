/*
 * Handles requests broadcast by core apps to deauthorize the account or to turn the easy-signup
 * service on or off. Each request passes the same gate: an intent with an action, an
 * EnhancedFeaturesInitializer instance and an EasySignupAccount obtained from it; otherwise it is
 * dropped. Deauthorization clears the stored sign-in state, tells the account's ServiceHandler and
 * releases the initializer. Service on and off requests answer through SignupService at once when
 * the account is already in the requested state, and otherwise run the account's asynchronous
 * toggle, whose callbacks either raise a ServiceStateEvent or send a failure result.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;

import com.samsung.android.sdk.enhancedfeatures.EnhancedFeaturesInitializer;
import com.samsung.android.sdk.enhancedfeatures.easysignup.core.EasySignupAccount;
import com.samsung.android.sdk.enhancedfeatures.easysignup.core.ServiceManager;
import com.samsung.android.sdk.enhancedfeatures.easysignup.core.callback.ServiceCallback;
import com.samsung.android.sdk.enhancedfeatures.easysignup.core.callback.ServiceEventHandler;
import com.samsung.android.sdk.enhancedfeatures.easysignup.core.callback.ServiceHandler;
import com.samsung.android.sdk.enhancedfeatures.easysignup.core.model.DeauthRequest;
import com.samsung.android.sdk.enhancedfeatures.easysignup.core.model.ServiceError;
import com.samsung.android.sdk.enhancedfeatures.easysignup.core.model.ServiceResult;
import com.samsung.android.sdk.enhancedfeatures.easysignup.core.model.ServiceStateEvent;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.account.AccountStore;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.AppLogger;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.SignupService;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonUtil;

public class CoreAppsReqReceiver extends BroadcastReceiver {

    private static final String logTag = CoreAppsReqReceiver.class.getSimpleName();

    private static final Signature[] trustedSignatures = {
            //android signature
            new Signature("308204a830820390a003020102020900b3998086d056cffa300d06092a864886f70d0101040500308194310b3009060355040613025553311330110603550408130a43616c69666f726e6961311630140603550407130d4d6f756e7461696e20566965773110300e060355040a1307416e64726f69643110300e060355040b1307416e64726f69643110300e06035504031307416e64726f69643122302006092a864886f70d0109011613616e64726f696440616e64726f69642e636f6d301e170d3038303431353232343035305a170d3335303930313232343035305a308194310b3009060355040613025553311330110603550408130a43616c69666f726e6961311630140603550407130d4d6f756e7461696e20566965773110300e060355040a1307416e64726f69643110300e060355040b1307416e64726f69643110300e06035504031307416e64726f69643122302006092a864886f70d0109011613616e64726f696440616e64726f69642e636f6d30820120300d06092a864886f70d01010105000382010d003082010802820101009c780592ac0d5d381cdeaa65ecc8a6006e36480c6d7207b12011be50863aabe2b55d009adf7146d6f2202280c7cd4d7bdb26243b8a806c26b34b137523a49268224904dc01493e7c0acf1a05c874f69b037b60309d9074d24280e16bad2a8734361951eaf72a482d09b204b1875e12ac98c1aa773d6800b9eafde56d58bed8e8da16f9a360099c37a834a6dfedb7b6b44a049e07a269fccf2c5496f2cf36d64df90a3b8d8f34a3baab4cf53371ab27719b3ba58754ad0c53fc14e1db45d51e234fbbe93c9ba4edf9ce54261350ec535607bf69a2ff4aa07db5f7ea200d09a6c1b49e21402f89ed1190893aab5a9180f152e82f85a45753cf5fc19071c5eec827020103a381fc3081f9301d0603551d0e041604144fe4a0b3dd9cba29f71d7287c4e7c38f2086c2993081c90603551d230481c13081be80144fe4a0b3dd9cba29f71d7287c4e7c38f2086c299a1819aa48197308194310b3009060355040613025553311330110603550408130a43616c69666f726e6961311630140603550407130d4d6f756e7461696e20566965773110300e060355040a1307416e64726f69643110300e060355040b1307416e64726f69643110300e06035504031307416e64726f69643122302006092a864886f70d0109011613616e64726f696440616e64726f69642e636f6d820900b3998086d056cffa300c0603551d13040530030101ff300d06092a864886f70d01010405000382010100572551b8d93a1f73de0f6d469f86dad6701400293c88a0cd7cd778b73dafcc197fab76e6212e56c1c761cfc42fd733de52c50ae08814cefc0a3b5a1a4346054d829f1d82b42b2048bf88b5d14929ef85f60edd12d72d55657e22e3e85d04c831d613d19938bb8982247fa321256ba12d1d6a8f92ea1db1c373317ba0c037f0d1aff645aef224979fba6e7a14bc025c71b98138cef3ddfc059617cf24845cf7b40d6382f7275ed738495ab6e5931b9421765c491b72fb68e080dbdb58c2029d347c8b328ce43ef6a8b15533edfbe989bd6a48dd4b202eda94c6ab8dd5b8399203daae2ed446232e4fe9bd961394c6300e5138e3cfd285e6e4e483538cb8b1b357"),
            //samsung signature
            new Signature("308204d4308203bca003020102020900d20995a79c0daad6300d06092a864886f70d01010505003081a2310b3009060355040613024b52311430120603550408130b536f757468204b6f726561311330110603550407130a5375776f6e2043697479311c301a060355040a131353616d73756e6720436f72706f726174696f6e310c300a060355040b1303444d43311530130603550403130c53616d73756e6720436572743125302306092a864886f70d0109011616616e64726f69642e6f734073616d73756e672e636f6d301e170d3131303632323132323531325a170d3338313130373132323531325a3081a2310b3009060355040613024b52311430120603550408130b536f757468204b6f726561311330110603550407130a5375776f6e2043697479311c301a060355040a131353616d73756e6720436f72706f726174696f6e310c300a060355040b1303444d43311530130603550403130c53616d73756e6720436572743125302306092a864886f70d0109011616616e64726f69642e6f734073616d73756e672e636f6d30820120300d06092a864886f70d01010105000382010d00308201080282010100c986384a3e1f2fb206670e78ef232215c0d26f45a22728db99a44da11c35ac33a71fe071c4a2d6825a9b4c88b333ed96f3c5e6c666d60f3ee94c490885abcf8dc660f707aabc77ead3e2d0d8aee8108c15cd260f2e85042c28d2f292daa3c6da0c7bf2391db7841aade8fdf0c9d0defcf77124e6d2de0a9e0d2da746c3670e4ffcdc85b701bb4744861b96ff7311da3603c5a10336e55ffa34b4353eedc85f51015e1518c67e309e39f87639ff178107f109cd18411a6077f26964b6e63f8a70b9619db04306a323c1a1d23af867e19f14f570ffe573d0e3a0c2b30632aaec3173380994be1e341e3a90bd2e4b615481f46db39ea83816448ec35feb1735c1f3020103a382010b30820107301d0603551d0e04160414932c3af70b627a0c7610b5a0e7427d6cfaea3f1e3081d70603551d230481cf3081cc8014932c3af70b627a0c7610b5a0e7427d6cfaea3f1ea181a8a481a53081a2310b3009060355040613024b52311430120603550408130b536f757468204b6f726561311330110603550407130a5375776f6e2043697479311c301a060355040a131353616d73756e6720436f72706f726174696f6e310c300a060355040b1303444d43311530130603550403130c53616d73756e6720436572743125302306092a864886f70d0109011616616e64726f69642e6f734073616d73756e672e636f6d820900d20995a79c0daad6300c0603551d13040530030101ff300d06092a864886f70d01010505000382010100329601fe40e036a4a86cc5d49dd8c1b5415998e72637538b0d430369ac51530f63aace8c019a1a66616a2f1bb2c5fabd6f313261f380e3471623f053d9e3c53f5fd6d1965d7b000e4dc244c1b27e2fe9a323ff077f52c4675e86247aa801187137e30c9bbf01c567a4299db4bf0b25b7d7107a7b81ee102f72ff47950164e26752e114c42f8b9d2a42e7308897ec640ea1924ed13abbe9d120912b62f4926493a86db94c0b46f44c6161d58c2f648164890c512dfb28d42c855bf470dbee2dab6960cad04e81f71525ded46cdd0f359f99c460db9f007d96ce83b4b218ac2d82c48f12608d469733f05a3375594669ccbf8a495544d6c5701e9369c08c810158")
    };

    /**
     * Set on every onReceive so the anonymous callbacks can reach a Context through
     * CoreAppsReqReceiver.this; they read the field when they run, not the value at the time of
     * the request.
     */
    private Context context;

    @Override
    public void onReceive(Context context, final Intent intent) {

        AppLogger.info("CoreAppsReqReceiver onReceive", logTag);

        // Stored before the intent check, so even a rejected broadcast replaces the previous
        // value.
        this.context = context;
        if (intent == null || intent.getAction() == null) {
            AppLogger.error("intent is null or intent.getAction() is null", logTag);
            return;
        }

        // Without an initializer instance there is no account to act on, so the request is dropped
        // without a log entry.
        EnhancedFeaturesInitializer enhancedFeatures = EnhancedFeaturesInitializer.getInstance(context.getApplicationContext());
        if (enhancedFeatures == null) {
            return;
        }

        // The account is obtained from the initializer; a null result ends handling after an error
        // log.
        EasySignupAccount easySignupAccount = EasySignupAccount.getInstance(enhancedFeatures);
        if (easySignupAccount == null) {
            AppLogger.error("enhanced account was null.", logTag);
            return;
        }

        // Only the deauth result and the service on and off request actions are handled below; any
        // other action is logged and ignored.
        String action = intent.getAction();
        AppLogger.info("CoreAppsReqReceiver action : " + action, logTag);
        // The device id is written to the debug log for every request that reaches this point.
        AppLogger.debug("Device id: " + CommonUtil.getDeviceId(), logTag);

        // The sign-in state is cleared before the handler hears of the deauthorization, and
        // release runs last, after the handler has returned. The DeauthRequest passed along is a
        // fresh default object carrying nothing from the intent.
        if ("com.samsung.android.coreapps.easysignup.ACTION_DEAUTH_RESULT".equals(action)) {
            clearSignInState();
            // With no handler set, deauthorization still clears state and releases, just without
            // notification.
            ServiceHandler serviceHandler = easySignupAccount.getServiceHandler();
            if (serviceHandler != null) {
                serviceHandler.onDeauthorized(new DeauthRequest());
            }
            enhancedFeatures.release();
        } else if ("com.samsung.android.coreapps.easysignup.ACTION_REQ_SERVICE_ON".equals(action)) {
            if (!easySignupAccount.isServiceOn()) {
                // The toggle completes through this callback, possibly after onReceive has
                // returned; the callback object keeps a reference to this receiver.
                easySignupAccount.turnOnService(new ServiceCallback() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        // The handler is looked up when the callback runs, so one registered after
                        // the request was made still receives the event.
                        ServiceEventHandler serviceEventSink = ServiceManager.getInstance().getServiceEventHandler();
                        if (serviceEventSink != null) {
                            ServiceStateEvent serviceStateEvent = new ServiceStateEvent(true);
                            serviceEventSink.onServiceStateChanged(serviceStateEvent);
                        }
                    }

                    @Override
                    public void onError(ServiceError error) {
                        // Failure is reported with a false result, using the context stored on
                        // this receiver.
                        SignupService.sendServiceOnResult(CoreAppsReqReceiver.this.context, false);
                    }
                });
            } else {
                // Already on: success is reported at once and turnOnService is not called.
                SignupService.sendServiceOnResult(context, true);
            }

        } else if ("com.samsung.android.coreapps.easysignup.ACTION_REQ_SERVICE_OFF".equals(action)) {
            if (easySignupAccount.isServiceOn()) {
                easySignupAccount.turnOffService(new ServiceCallback() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        ServiceEventHandler serviceEventSink = ServiceManager.getInstance().getServiceEventHandler();
                        if (serviceEventSink != null) {
                            ServiceStateEvent serviceStateEvent = new ServiceStateEvent(false);
                            serviceEventSink.onServiceStateChanged(serviceStateEvent);
                        }
                    }

                    @Override
                    public void onError(ServiceError error) {
                        // Failure sends a false off result through SignupService.
                        SignupService.sendServiceOffResult(CoreAppsReqReceiver.this.context, false);
                    }
                });
            } else {
                // Already off: success is reported at once and turnOffService is not called.
                SignupService.sendServiceOffResult(context, true);
            }
        }
    }

    /**
     * Clears sign-in state by storing null through AccountStore; used only on the deauthorization
     * path.
     */
    private void clearSignInState() {
        AccountStore.setSignInState(null);
    }
}
