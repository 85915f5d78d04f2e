package com.samsung.android.sdk.enhancedfeatures.easysignup.core.model;

/**
 * A service request that failed: the SDK's result code and the server's message.
 */
public class ServiceError {
    private final int code;
    private final String message;

    public ServiceError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "ServiceError [code=" + code + ", message=" + message + "]";
    }
}
