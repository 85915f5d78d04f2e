/*
 * Reacts to account broadcasts. A sign-out completion runs signInUseCase, and an easy-signup auth
 * result refreshes the device access token. Every other action is only logged. Dependencies are
 * injected at the start of each onReceive, before the action is inspected.
 */
package com.samsung.android.app.simplesharing.presentation.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dagger.android.AndroidInjection;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

import com.samsung.android.app.simplesharing.domain.usecase.SignInUseCase;
import com.samsung.android.app.simplesharing.domain.usecase.auth.RefreshDeviceAccessTokenUseCase;
import com.samsung.android.app.simplesharing.util.Logger;

import java.util.Optional;

/**
 * 삼성 계정 이벤트 수신 처리
 */
public class AuthResultReceiver extends BroadcastReceiver {
    private static final String AUTH_RECEIVER_TAG = "AuthResultReceiver";

    @Inject
    SignInUseCase signInUseCase;

    @Inject
    RefreshDeviceAccessTokenUseCase refreshAccessTokenUseCase;


    @Override
    public void onReceive(Context context, Intent intent) {
        AndroidInjection.inject(this, context);

        // A null action becomes "", so the equals checks below never throw and such broadcasts
        // match no branch.
        String action = Optional.ofNullable(intent.getAction()).orElse("");
        Logger.info(AUTH_RECEIVER_TAG, "onReceived : " + action);

        if (action.equals("com.samsung.account.SAMSUNGACCOUNT_SIGNOUT_COMPLETED")) {
            // No scheduler is chosen here. Both outcomes are logged through the two subscribe
            // callbacks.
            signInUseCase.execute()
                    .subscribe(() -> Logger.info(AUTH_RECEIVER_TAG, "Clear data complete"),
                            throwable -> Logger.exception(AUTH_RECEIVER_TAG, throwable));
        } else if (action.equals("com.samsung.android.coreapps.easysignup.ACTION_SDK_REQ_AUTH_RESULT")) {
            // The refresh is subscribed on the io scheduler. After doOnError logs a failure,
            // onErrorComplete turns it into completion, so the bare subscribe never receives an
            // error.
            refreshAccessTokenUseCase.execute()
                    .subscribeOn(Schedulers.io())
                    .doOnComplete(() -> Logger.info(AUTH_RECEIVER_TAG, "refreshDeviceAccessTokenUseCase success"))
                    .doOnError(e -> Logger.exception(AUTH_RECEIVER_TAG, e))
                    .onErrorComplete()
                    .subscribe();
        }
    }
}
