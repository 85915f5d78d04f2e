/*
 * A Volley error subclass that wraps an underlying cause throwable.
 */
package com.samsung.android.app.common.exception;

import com.android.volley.VolleyError;

public class SocketError extends VolleyError {
	public SocketError(Throwable cause) {
		super(cause);
	}
}
