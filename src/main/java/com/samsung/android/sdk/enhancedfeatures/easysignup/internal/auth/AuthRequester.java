/*
 * Sends the two phone-authentication requests through AccountCall and turns each answer into a
 * Message for the caller's Handler. requestAuthCode asks the server to send a code to a number.
 * requestMtAuth submits that code. When the server accepts it, the returned msisdn and duid are
 * stored for the IMSI before the message is sent, so DeviceAuthUtils already sees the device as
 * authenticated when the caller handles it.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.auth;

import android.os.Handler;
import android.os.Message;

import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.account.AccountStore;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.request.AccountCall;
import com.samsung.android.sdk.ssf.SsfError;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.account.io.AuthReqInfo;
import com.samsung.android.sdk.ssf.account.io.AuthResponse;
import com.samsung.android.sdk.ssf.account.io.MtAuthReqInfo;

import java.util.Locale;

/**
 * Phone authentication: asks the server to send a verification code (by SMS or voice call) to a
 * number, then verifies the code. Each answer reaches the caller's handler as a message: what =
 * the caller's token on success (obj = the server's body), 10000 on error (obj = {@link SsfError}).
 */
public class AuthRequester {

    public void requestAuthCode(String imsi, String deviceId, String ccc, String phoneNumber, String appId,
                                String authType, int token, Handler handler) {
        MtAuthReqInfo body = new MtAuthReqInfo(deviceId, imsi, ccc, phoneNumber, Locale.getDefault().toString());
        // verifiedImsi is null here, so a successful code request stores nothing.
        send("/auth/code?auth_type=" + authType + "&app_id=" + appId, body, Object.class, token, handler, null);
    }

    public void requestMtAuth(String imsi, String deviceId, String authType, String authCode, String requestFrom,
                              int token, Handler handler) {
        AuthReqInfo body = new AuthReqInfo(deviceId, imsi, authType, authCode);
        // Passing the IMSI as verifiedImsi marks this as the request whose success is saved;
        // AuthResponse.class makes AccountCall parse the body into the type the cast below
        // expects.
        send(requestFrom == null ? "/auth/mt" : "/auth/mt?from=" + requestFrom, body, AuthResponse.class, token, handler, imsi);
    }

    private void send(String path, Object body, Class<?> responseType, int token, final Handler handler,
                      final String verifiedImsi) {
        boolean sent = AccountCall.send(path, body, responseType, token, new SsfListener() {
            @Override
            public void onResponse(int requestTag, Object serverBody, SsfResult result, Object requestState) {
                if (result.httpStatusCode == 200) {
                    if (verifiedImsi != null) {
                        AuthResponse response = (AuthResponse) serverBody;
                        AccountStore.saveAuth(verifiedImsi, response.getMsisdn(), response.getDuid());
                    }
                    // what is the caller's token because AccountCall hands the tag back as
                    // requestTag; a token of 10000 could not be told apart from an error message.
                    handler.sendMessage(Message.obtain(handler, requestTag, serverBody));
                } else {
                    handler.sendMessage(Message.obtain(handler, 10000, new SsfError(result)));
                }
            }

            @Override
            public void onProgress(int requestTag, int requestState, Object serverBody) {
            }
        });
        // Without a context or network, an SsfError with result code 11003 is queued instead, so
        // the caller sees the failure through the same message path.
        if (!sent) {
            SsfResult noNetwork = new SsfResult();
            noNetwork.resultCode = 11003;
            handler.sendMessage(Message.obtain(handler, 10000, new SsfError(noNetwork)));
        }
    }
}
