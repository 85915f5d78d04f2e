/*
 * A Volley error subclass carrying only a message string, handed to VolleyError.
 */
package com.samsung.android.app.simplesharing.linksharing.exception;

import com.android.volley.VolleyError;

public class CancelError extends VolleyError {

    public CancelError(String message) {
        super(message);
    }
}
