/*
 * A VolleyError subclass holding only a message, delivered through Volley's error path.
 */
package com.samsung.android.sdk.ssf.common.model;

import com.android.volley.VolleyError;

public class CancelError extends VolleyError {

    public CancelError(String message) {
        super(message);
    }

}
