/*
 * Checked exception that carries a message plus an integer error code set when it is constructed.
 */
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception{
	private int errorCode = 0;

	public SsdkUnsupportedException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

}
