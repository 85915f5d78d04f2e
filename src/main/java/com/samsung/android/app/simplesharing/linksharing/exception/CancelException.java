/*
 * An IOException subclass whose sole constructor passes its message to IOException.
 */
package com.samsung.android.app.simplesharing.linksharing.exception;

import java.io.IOException;

public class CancelException extends IOException {

    public CancelException(String message) {

        super(message);
    }
}
