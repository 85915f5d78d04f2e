/*
 * Acquires an unstable client for the settings provider's global URI and wraps its call method as
 * a SettingTransport; a RemoteException from the provider becomes a null result, and the client is
 * closed in finally after the call.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal;

import android.content.ContentProviderClient;
import android.os.Bundle;
import android.os.RemoteException;

import com.samsung.android.sdk.enhancedfeatures.internal.common.AppContextHolder;

/**
 * Gives a transport to the settings provider, null where that provider is not installed.
 */
public class SettingTransports {

    public static SettingBridge.SettingTransport getTransport() {
        // An unstable client means a crash of the provider's process surfaces as a RemoteException
        // rather than also ending the calling process.
        final ContentProviderClient client = AppContextHolder.getContext().getContentResolver()
                .acquireUnstableContentProviderClient(RSetting.Global.CONTENT_URI);
        if (client == null) {
            return null;
        }
        return new SettingBridge.SettingTransport() {
            @Override
            public Bundle call(String method, String arg, Bundle extras) {
                try {
                    return client.call(method, arg, extras);
                } catch (RemoteException e) {
                    return null;
                } finally {
                    client.close();
                }
            }
        };
    }
}
