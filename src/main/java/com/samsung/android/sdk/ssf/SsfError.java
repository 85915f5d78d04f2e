package com.samsung.android.sdk.ssf;

/**
 * A failed request as the SDK hands it to its screens: the result of the request that failed.
 */
public class SsfError extends SsfResult {

    public SsfError(SsfResult result) {
        this.resultCode = result.resultCode;
        this.httpStatusCode = result.httpStatusCode;
        this.serverErrorCode = result.serverErrorCode;
        this.serverErrorMsg = result.serverErrorMsg;
    }

    @Override
    public String toString() {
        return "SsfError [resultCode=" + resultCode + ", httpStatusCode=" + httpStatusCode
                + ", serverErrorCode=" + serverErrorCode + ", serverErrorMsg=" + serverErrorMsg + "]";
    }
}
