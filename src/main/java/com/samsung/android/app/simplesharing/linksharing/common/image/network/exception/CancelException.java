/*
 * IOException subclass carrying only a message, so cancellation raised in I/O code can be caught
 * by type.
 */
package com.samsung.android.app.simplesharing.linksharing.common.image.network.exception;

import java.io.IOException;

/**
 * thrown when canceled
 */
public class CancelException extends IOException {
    public CancelException (String detailMessage) {
        super(detailMessage);
    }
}
