/*
 * A Volley error subclass that carries only a message string.
 */
package com.samsung.android.app.common.exception;

import com.android.volley.VolleyError;

public class CancelError extends VolleyError {
	public CancelError(String msg) {
		super(msg);
	}
}
