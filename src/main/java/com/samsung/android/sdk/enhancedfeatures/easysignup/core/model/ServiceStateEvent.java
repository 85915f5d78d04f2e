package com.samsung.android.sdk.enhancedfeatures.easysignup.core.model;

/**
 * The SDK service was turned on or off.
 */
public class ServiceStateEvent {
    private final boolean serviceOn;

    public ServiceStateEvent(boolean serviceOn) {
        this.serviceOn = serviceOn;
    }

    public boolean isServiceOn() {
        return serviceOn;
    }
}
