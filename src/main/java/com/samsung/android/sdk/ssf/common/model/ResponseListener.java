package com.samsung.android.sdk.ssf.common.model;

import com.android.volley.VolleyError;

/**
 * Receives the outcome of a request, tagged with the caller's request code.
 */
public interface ResponseListener<T> {

    void onResponse(int reqWhat, T response, int httpStatusCode, Object userData);

    void onError(int reqWhat, VolleyError error, Object userData);
}
