/*
 * n turns an incoming RemoteMessage into a local broadcast carrying the payload and its category,
 * and drops messages that lack either. o, called with a token string it does not read, injects
 * dependencies and refreshes the device access token on the io scheduler.
 */
package com.samsung.android.app.simplesharing.presentation.receiver;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;

import com.google.firebase.messaging.RemoteMessage;
import com.samsung.android.app.simplesharing.domain.usecase.auth.RefreshDeviceAccessTokenUseCase;
import com.samsung.android.app.simplesharing.util.Logger;
import com.samsung.android.sdk.smp.h_2;

import javax.inject.Inject;

import dagger.android.AndroidInjection;
import io.reactivex.schedulers.Schedulers;

@SuppressLint("MissingFirebaseInstanceTokenRefresh")
public class FcmService extends h_2 {
    private static final String FCM_RECEIVER_TAG = "FcmService";

    @Inject
    RefreshDeviceAccessTokenUseCase refreshTokenUseCase;

    @Override
    public void n(RemoteMessage remoteMessage) {
        Logger.info(FCM_RECEIVER_TAG, "FCM Receiver on receive");

        // Reads the payload fields from the intent form of the message. Any missing extra comes
        // back as null, which TextUtils.isEmpty treats like "".
        Intent intent = remoteMessage.toIntent();

        String message = intent.getStringExtra("message");
        String body = intent.getStringExtra("body");
        String category = intent.getStringExtra("category");

        if (TextUtils.isEmpty(body) && TextUtils.isEmpty(message)) {
            Logger.error(FCM_RECEIVER_TAG, "body and message empty!!!");
            return;
        }

        if (TextUtils.isEmpty(category)) {
            Logger.error(FCM_RECEIVER_TAG, "category is empty");
            return;
        }

        // The payload prefers body: with body "" and message "hi", push_data is "hi", and when
        // both are set body wins. push_session carries the category.
        LocalBroadcastManager.getInstance(getApplication())
                .sendBroadcast(new Intent("com.samsung.android.app.simplesharing.presentation.pushreceiver")
                        .putExtra("push_data", !TextUtils.isEmpty(body) ? body : message)
                        .putExtra("push_session", category));
    }

    @Override
    public void o(String token) {
        Logger.info(FCM_RECEIVER_TAG, "Update SMP token");
        // Injection happens only here, so refreshTokenUseCase is set before its use in o. n needs
        // no injected fields.
        AndroidInjection.inject(this);

        refreshTokenUseCase.execute()
                .subscribeOn(Schedulers.io())
                .subscribe(() -> Logger.info(FCM_RECEIVER_TAG, "finished refresh token"),
                        e -> Logger.exception(FCM_RECEIVER_TAG, e));
    }
}
