/*
 * Cancellation, reported with error code 106, extending CloudException directly.
 */
package com.samsung.android.scloud.cloudagent.exception;

public class CloudCancelException extends CloudException {
    public CloudCancelException() {
        errorCode = 106;
    }
}
