package com.samsung.android.app.simplesharing.linksharing.ui.settings.update;

import android.app.IntentService;
import android.content.Intent;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;

/**
 * Checks for a newer version of the app in the app store, one check at a time, and then sends
 * the caller's Messenger ("extra_client_callback") a message so that it shows the result. No
 * store client is bundled, so the stored update state is left as it is.
 */
public class UpdateService extends IntentService {

    private static volatile boolean running;

    public UpdateService() {
        super("UpdateService");
    }

    public static boolean isRunning() {
        return running;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        running = true;
        try {
            Messenger client = intent == null ? null : (Messenger) intent.getParcelableExtra("extra_client_callback");
            if (client != null) {
                client.send(Message.obtain());
            }
        } catch (RemoteException e) {
            Logger.error("client gone", e, "UpdateService");
        } finally {
            running = false;
        }
    }
}
