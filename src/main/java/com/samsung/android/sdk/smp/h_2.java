package com.samsung.android.sdk.smp;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * The push SDK's FCM service: each message and each new token that Firebase delivers is handed
 * on to the app's subclass (n: a message, o: a new token).
 */
public abstract class h_2 extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        n(remoteMessage);
    }

    @Override
    public void onNewToken(String token) {
        o(token);
    }

    public abstract void n(RemoteMessage remoteMessage);

    public abstract void o(String token);
}
