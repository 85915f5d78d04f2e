package com.samsung.android.sdk.ssf.contact.io;

import android.text.TextUtils;

import com.samsung.android.sdk.ssf.account.io.ErrorResponse;

import javax.net.ssl.HttpsURLConnection;

/**
 * set and get the error or response values. This file contains the error
 * response values.
 */
public class ContactErrorResponse extends ErrorResponse {
    /**
     * Gets client status code from server raw values
     * 
     * @param httpResponseCode The httpResponseCode.
     * @return The client status code.
     */
    public int getStatusCode(int httpResponseCode) {
        int statusCode = 11003;
        switch (httpResponseCode) {
            case HttpsURLConnection.HTTP_BAD_REQUEST: // Bad Request
                if ((rcode == 4000400112L) || (TextUtils.equals(rmsg, "Invalid access_token."))) {
                    // invalid service access token
                    statusCode = 30002;
                }
                else {
                    statusCode = 11003;
                }
                break;

            default:
                break;
        }

        return statusCode;
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("Error [rcode=").append(rcode)
                .append(", rmsg=").append(rmsg).append("]");
        return sb.toString();
    }
}
