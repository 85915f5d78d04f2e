/*
 * Holds the outcome of one request: the result object, a coarse HttpResultCode, the Volley
 * NetworkResponse and any VolleyError. Each constructor sets the code its own way. On success,
 * status 204 gives NO_CONTENT and any other status gives SUCCESS. On error, a lost connection is
 * told apart from other failures, and a JSON error body is decoded into an ErrorResp. The third
 * constructor marks SUCCESS without a result object.
 */
package com.samsung.android.sdk.ssf.account.io.xml;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.sdk.ssf.account.io.HttpResultCode;
import com.samsung.android.sdk.ssf.account.io.entry.ErrorResp;
import com.samsung.android.sdk.ssf.common.log.Logger;

import java.io.UnsupportedEncodingException;

public class XmlResponse {

    public static final String TAG = "XmlResponse";

    private Object httpResultObject;

    /**
     * Stays null when the success constructor gets a null NetworkResponse, because parseResponse
     * then sets nothing.
     */
    private HttpResultCode httpResultCode;

    private NetworkResponse networkResponse;

    private VolleyError error;

    public XmlResponse(Object httpResultObject, NetworkResponse networkResponse) {
        super();
        this.httpResultObject = httpResultObject;
        this.networkResponse = networkResponse;
        parseResponse();
    }

    public XmlResponse(VolleyError error) {
        super();
        this.error = error;
        // The error's NetworkResponse may be null when no reply arrived, so later reads check it
        // first.
        this.networkResponse = error.networkResponse;
        parseError();
    }

    public XmlResponse(NetworkResponse networkResponse) {
        super();
        this.networkResponse = networkResponse;
        setHttpResultCode(HttpResultCode.SUCCESS);
    }

    public HttpResultCode getHttpResultCode() {
        return httpResultCode;
    }

    public void setHttpResultCode(HttpResultCode httpResultCode) {
        this.httpResultCode = httpResultCode;
    }

    /**
     * @return the httpResultObject
     */
    public Object getHttpResultObject() {
        return httpResultObject;
    }

    /**
     * @param httpResultObject
     *            the httpResultObject to set
     */
    public void setHttpResultObject(Object httpResultObject) {
        this.httpResultObject = httpResultObject;
    }

    /**
     * For example, status 204 maps to NO_CONTENT, while 200 or 201 map to SUCCESS.
     */
    protected final void parseResponse() {
        if (networkResponse != null) {
            if (networkResponse.statusCode == 204) {
                httpResultCode = HttpResultCode.NO_CONTENT;
            } else {
                httpResultCode = HttpResultCode.SUCCESS;
            }
        }
    }

    protected final void parseError() {
        Logger.error(error.toString(), TAG);
        if (error instanceof NoConnectionError) {
            setHttpResultCode(HttpResultCode.NO_CONNECTION);
        } else {
            setHttpResultCode(HttpResultCode.ERROR);

            if (networkResponse != null) {

                try {

                    String body = new String(networkResponse.data, HttpHeaderParser
                            .parseCharset(networkResponse.headers));

                    if (!TextUtils.isEmpty(body)) {

                        Logger.error(body, TAG);
                        Gson gson = new Gson();
                        // The error body is decoded as JSON with Gson, not as XML, and the
                        // ErrorResp becomes the result object.
                        ErrorResp errorResp = gson.fromJson(body, ErrorResp.class);
                        setHttpResultObject(errorResp);
                    }

                } catch (UnsupportedEncodingException e) {
                    // Replacing the error makes getErrorMessage report the decoding failure
                    // instead of the server error; the result code stays ERROR.
                    error = new ParseError(e);
                } catch (JsonSyntaxException e) {
                    error = new ParseError(e);
                }

            }
        }
    }

    public String getErrorMessage() {

        if (error != null) {
            return error.getMessage();
        } else {
            return null;
        }
    }

    /**
     * Returns -1 when no NetworkResponse is held, for example after a lost connection.
     */
    public int getHttpStatusCode() {

        if (networkResponse != null) {
            return networkResponse.statusCode;
        } else {
            return -1;
        }

    }

}
