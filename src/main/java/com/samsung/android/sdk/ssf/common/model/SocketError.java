/*
 * A VolleyError subclass wrapping a cause throwable, passed along Volley's error delivery path.
 */
package com.samsung.android.sdk.ssf.common.model;

import com.android.volley.VolleyError;

public class SocketError extends VolleyError {

    public SocketError(Throwable cause) {
        super(cause);
    }

}
