/*
 * VolleyError subclass built from a message alone, so a cancellation travels Volley's error path
 * as its own type.
 */
package com.samsung.android.app.simplesharing.linksharing.common.image.network.exception;

import com.android.volley.VolleyError;

/**
 * thrown when canceled
 */
public class CancelError extends VolleyError {
    public CancelError(String exceptionMessage) {
        super(exceptionMessage);
    }
}
