/*
 * VolleyError subclass that keeps the given Throwable as its cause, preserving the original
 * failure for handlers.
 */
package com.samsung.android.app.simplesharing.linksharing.common.image.network.exception;

import com.android.volley.VolleyError;

/**
 * thrown when socket is broken
 */
public class SocketError extends VolleyError {
    public SocketError(Throwable t) {
        super(t);
    }
}
