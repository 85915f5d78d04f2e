package com.samsung.android.sdk.ssf;

/**
 * Outcome of one server request: the SDK's result code, the HTTP status and the error the server
 * reported. Response bodies of the file service extend it.
 */
public class SsfResult {

    /**
     * The SDK's result code (e.g. 11000 network error, 12000 internal server error).
     */
    public int resultCode;

    /**
     * HTTP status code of the reply.
     */
    public int httpStatusCode;

    /**
     * Error code that the server sent in its error body.
     */
    public long serverErrorCode;

    /**
     * Error message that the server sent in its error body.
     */
    public String serverErrorMsg;
}
