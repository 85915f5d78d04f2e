package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.samsung.android.sdk.enhancedfeatures.internal.common.AppContextHolder;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.NetworkUtil;
import com.samsung.android.sdk.enhancedfeatures.standin.AccountServer;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.account.io.AccountErrorResponse;

/**
 * Sends one JSON request to the account server and hands its answer to the listener on the main
 * thread: on HTTP 200 the body mapped to the response type, otherwise the server's error with the
 * SDK's result code for it.
 */
public class AccountCall {
    private static final Gson gson = new Gson();

    /**
     * @return false when the request could not be sent (no network)
     */
    public static boolean send(String path, Object body, final Class<?> responseType, final int tag,
                               final SsfListener listener) {
        Context context = AppContextHolder.getContext();
        if (context == null || !NetworkUtil.isNetworkAvailable(context)) {
            return false;
        }
        final AccountServer.Reply reply = AccountServer.post(context, path, body == null ? null : gson.toJson(body));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SsfResult result = new SsfResult();
                result.httpStatusCode = reply.status;
                Object serverBody = null;
                if (reply.status == 200) {
                    serverBody = gson.fromJson(reply.body, responseType);
                } else {
                    AccountErrorResponse error = null;
                    try {
                        error = gson.fromJson(reply.body, AccountErrorResponse.class);
                    } catch (JsonParseException e) {
                        error = null;
                    }
                    if (error != null) {
                        result.resultCode = error.getStatusCode(reply.status);
                        result.serverErrorCode = error.getRcode();
                        result.serverErrorMsg = error.getRmsg();
                    }
                }
                listener.onResponse(tag, serverBody, result, null);
            }
        });
        return true;
    }
}
