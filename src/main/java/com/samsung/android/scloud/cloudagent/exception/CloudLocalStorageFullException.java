/*
 * Local storage full condition, reported with error code 102.
 */
package com.samsung.android.scloud.cloudagent.exception;

public class CloudLocalStorageFullException extends CloudException {
    public CloudLocalStorageFullException() {
        errorCode = 102;
    }
}
