/*
 * Record-not-found condition, reported with error code 105.
 */
package com.samsung.android.scloud.cloudagent.exception;

public class CloudRecordNotFoundException extends CloudException {
    public CloudRecordNotFoundException() {
        errorCode = 105;
    }
}
