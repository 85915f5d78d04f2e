/*
 * Holds one process-wide ServiceEventHandler that the host app sets; the instance is created
 * eagerly, and getServiceEventHandler returns null until a handler is set.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.core;

import com.samsung.android.sdk.enhancedfeatures.easysignup.core.callback.ServiceEventHandler;

/**
 * Keeps the host app's handler of service state events.
 */
public class ServiceManager {
    private static final ServiceManager instance = new ServiceManager();
    private ServiceEventHandler serviceEventHandler;

    public static ServiceManager getInstance() {
        return instance;
    }

    public ServiceEventHandler getServiceEventHandler() {
        return serviceEventHandler;
    }

    public void setServiceEventHandler(ServiceEventHandler handler) {
        this.serviceEventHandler = handler;
    }
}
