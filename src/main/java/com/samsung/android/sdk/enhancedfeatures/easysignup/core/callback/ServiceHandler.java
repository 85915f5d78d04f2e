package com.samsung.android.sdk.enhancedfeatures.easysignup.core.callback;

import com.samsung.android.sdk.enhancedfeatures.easysignup.core.model.DeauthRequest;

/**
 * The host app's handler for the device's sign-out by the account service.
 */
public interface ServiceHandler {
    void onDeauthorized(DeauthRequest request);
}
