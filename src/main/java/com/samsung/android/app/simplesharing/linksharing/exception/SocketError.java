/*
 * A Volley error subclass wrapping a Throwable cause, handed to VolleyError's constructor.
 */
package com.samsung.android.app.simplesharing.linksharing.exception;

import com.android.volley.VolleyError;

public class SocketError extends VolleyError {

    public SocketError(Throwable t) {
        super(t);
    }

}
