package com.samsung.android.sdk.enhancedfeatures.easysignup.core.callback;

import com.samsung.android.sdk.enhancedfeatures.easysignup.core.model.ServiceStateEvent;

/**
 * The host app's handler for service state changes that another app asked for.
 */
public interface ServiceEventHandler {
    void onServiceStateChanged(ServiceStateEvent event);
}
