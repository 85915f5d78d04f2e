/*
 * A VolleyError subclass wrapping an underlying cause, so it can reach Volley error listeners.
 */
package com.samsung.android.sdk.ssf.common.model;

import com.android.volley.VolleyError;

public class FileNotFoundError extends VolleyError {

    public FileNotFoundError(Throwable cause) {
        super(cause);
    }

}
