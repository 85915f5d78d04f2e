/*
 * Base exception whose errorCode defaults to 101; subclass constructors overwrite it, and toString
 * appends it.
 */
package com.samsung.android.scloud.cloudagent.exception;

/**
 * Exception class definition for SCloud.
 */
public class CloudException extends Exception {
    protected int errorCode = 101;

    @Override
    public String toString() {
        return super.toString() + ", eCode : " + errorCode;
    }
}
