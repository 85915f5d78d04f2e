package com.samsung.android.sdk.ssf;

/**
 * Receives the outcome and the progress of a request.
 */
public interface SsfListener {

    void onResponse(int requestTag, Object serverBody, SsfResult result, Object requestState);

    void onProgress(int requestTag, int requestState, Object serverBody);
}
