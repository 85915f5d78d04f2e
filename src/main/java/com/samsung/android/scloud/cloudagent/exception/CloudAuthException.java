/*
 * Authentication failure, a network-exception subtype carrying error code 103.
 */
package com.samsung.android.scloud.cloudagent.exception;

public class CloudAuthException extends CloudNetworkException {
    public CloudAuthException() {
        errorCode = 103;
    }
}
