/*
 * Network failure with code 104; CloudAuthException's constructor later replaces it with 103.
 */
package com.samsung.android.scloud.cloudagent.exception;

public class CloudNetworkException extends CloudException {
    public CloudNetworkException() {
        errorCode = 104;
    }
}
