/*
 * Turns the SDK service on or off for this device on the account server and reports the outcome to
 * a ServiceCallback. The last state the server accepted is kept in the sign-up preferences under
 * "service_on". setService reads the duid of the current SIM and sends the request through
 * AccountCall. Only on a 200 answer does it write the flag that isServiceOn reads, and then it
 * calls onSuccess. The single instance, which also holds the host's ServiceHandler, is handed out
 * only when an EnhancedFeaturesInitializer is given.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.core;

import com.samsung.android.sdk.enhancedfeatures.EnhancedFeaturesInitializer;
import com.samsung.android.sdk.enhancedfeatures.easysignup.core.callback.ServiceCallback;
import com.samsung.android.sdk.enhancedfeatures.easysignup.core.callback.ServiceHandler;
import com.samsung.android.sdk.enhancedfeatures.easysignup.core.model.ServiceError;
import com.samsung.android.sdk.enhancedfeatures.easysignup.core.model.ServiceResult;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.request.AccountCall;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EasySignupPrefs;
import com.samsung.android.sdk.enhancedfeatures.internal.DeviceAuthUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.AppContextHolder;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.account.io.AliveReqInfo;

/**
 * The device's account in the SDK: whether the SDK service is on for it, and the host app's
 * handler of the account service's requests.
 */
public class EasySignupAccount {
    private static EasySignupAccount instance;
    private ServiceHandler serviceHandler;

    /**
     * A null initializer gives null, so the account can't be reached before the SDK is
     * initialized; once made, the instance stays for the process, even after the initializer's
     * release.
     */
    public static synchronized EasySignupAccount getInstance(EnhancedFeaturesInitializer initializer) {
        if (initializer == null) {
            return null;
        }
        if (instance == null) {
            instance = new EasySignupAccount();
        }
        return instance;
    }

    public ServiceHandler getServiceHandler() {
        return serviceHandler;
    }

    public void setServiceHandler(ServiceHandler handler) {
        this.serviceHandler = handler;
    }

    /**
     * False until a turn-on request has been accepted, since only the 200 branch of setService
     * writes this flag.
     */
    public boolean isServiceOn() {
        return EasySignupPrefs.getBoolean("service_on", false);
    }

    public void turnOnService(ServiceCallback callback) {
        setService(true, callback);
    }

    public void turnOffService(ServiceCallback callback) {
        setService(false, callback);
    }

    private void setService(final boolean on, final ServiceCallback callback) {
        // With no duid for the current SIM the phone authentication hasn't been done, so the
        // request fails at once with code 20001 and nothing is sent.
        String duid = DeviceAuthUtils.getDeviceUniqueId(AppContextHolder.getContext());
        if (duid == null) {
            callback.onError(new ServiceError(20001, "The device has not been authenticated."));
            return;
        }
        boolean sent = AccountCall.send("/service?on=" + on, new AliveReqInfo.AliveParam(duid), Object.class, 0,
                new SsfListener() {
                    @Override
                    public void onResponse(int requestTag, Object serverBody, SsfResult result, Object requestState) {
                        // Runs on the main thread, where AccountCall posts its answers; the flag
                        // is stored before onSuccess so the callback already sees the new state
                        // through isServiceOn.
                        if (result.httpStatusCode == 200) {
                            EasySignupPrefs.put("service_on", on);
                            callback.onSuccess(new ServiceResult());
                        } else {
                            callback.onError(new ServiceError(result.resultCode, result.serverErrorMsg));
                        }
                    }

                    @Override
                    public void onProgress(int requestTag, int requestState, Object serverBody) {
                    }
                });
        // send returns false when there is no app context or no network; the callback then gets
        // 11003 straight away and onResponse never runs.
        if (!sent) {
            callback.onError(new ServiceError(11003, "No network."));
        }
    }
}
