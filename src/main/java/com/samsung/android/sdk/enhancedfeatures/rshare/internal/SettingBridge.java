package com.samsung.android.sdk.enhancedfeatures.rshare.internal;

import android.os.Bundle;

/**
 * Bridge to the settings provider of the account service.
 */
public class SettingBridge {

    /**
     * Calls a method of the settings provider ("GET_global", "PUT_global", ...).
     */
    public interface SettingTransport {
        Bundle call(String method, String arg, Bundle extras);
    }
}
