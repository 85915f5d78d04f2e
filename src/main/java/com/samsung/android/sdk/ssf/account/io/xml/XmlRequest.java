/*
 * Runs an HTTP call through Volley and parses a non-empty reply body with XmlParser into an Entry
 * of the class given at construction. The Entry is wrapped with the raw NetworkResponse in an
 * XmlResponse. Results and failures both go to one ResponseListener, tagged with the caller's
 * token so one listener can tell requests apart. parseNetworkResponse runs before delivery and
 * records the HTTP status in a field, which deliverResponse reads afterwards, so these two calls
 * share that state.
 */
package com.samsung.android.sdk.ssf.account.io.xml;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.sdk.ssf.account.io.entry.Entry;
import com.samsung.android.sdk.ssf.common.log.Logger;
import com.samsung.android.sdk.ssf.common.model.ResponseListener;

import java.io.UnsupportedEncodingException;

import org.xmlpull.v1.XmlPullParserException;

public class XmlRequest<T> extends Request<XmlResponse> {

    private final static String TAG = "XmlRequest";

    protected int mToken = -1;
    protected ResponseListener mResponseListener = null;
    private final Class<?> mClass;
    /**
     * Holds -1 until parseNetworkResponse records a status; deliverError never passes it on.
     */
    private int mHttpStatusCode = -1;

    public XmlRequest(int method, String url, Class<?> clazz, int token,
            ResponseListener<XmlResponse> responseListener) {
        // The base error listener is null because errors reach the listener only through the
        // overridden deliverError, which does not call the base version.
        super(method, url, null);
        this.mResponseListener = responseListener;
        this.mClass = clazz;
        this.mToken = token;
        // Caching is turned off so each call goes to the network instead of reusing an earlier
        // reply.
        setShouldCache(false);
    }

    @Override
    protected Response<XmlResponse> parseNetworkResponse(NetworkResponse networkResponse) {

        Response<XmlResponse> response;

        try {

            mHttpStatusCode = networkResponse.statusCode;

            // The charset comes from the Content-Type header, and Volley falls back to ISO-8859-1
            // when none is given.
            String body = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));

            if (!TextUtils.isEmpty(body)) {

                Logger.debugWithCategory("ELog", "Response = " + body, TAG);
                XmlParser parser = new XmlParser();
                Entry entry = parser.parse(body, mClass);
                response = Response.success(new XmlResponse(entry, networkResponse),
                        HttpHeaderParser.parseCacheHeaders(networkResponse));
            } else {
                // An empty body still counts as success, with a null result and no cache entry, so
                // the listener receives a null XmlResponse together with the recorded status code.
                response = Response.success(null, null);
            }
        } catch (UnsupportedEncodingException e) {
            response = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            response = Response.error(new ParseError(e));
        } catch (XmlPullParserException e) {
            response = Response.error(new ParseError(e));
        } catch (Exception e) {
            // Any other failure thrown while parsing also becomes a ParseError, so a bad body
            // always ends in deliverError and never escapes.
            response = Response.error(new ParseError(e));
        }
        return response;
    }

    @Override
    protected void deliverResponse(XmlResponse response) {
        mResponseListener.onResponse(mToken, response, mHttpStatusCode, null);
    }

    @Override
    public void deliverError(VolleyError error) {
        Logger.debug("Deliver error", TAG);
        mResponseListener.onError(mToken, error, null);
    }

    /**
     * Takes the first timeout in milliseconds, the retry count and the backoff multiplier; for
     * example 5000, 1, 2f waits 5000 ms and then 5000 + 5000 × 2 = 15000 ms on the single retry.
     */
    public void setTimeout(int initTimeout, int retry, float multiplier) {

        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(
                initTimeout, retry, multiplier);

        setRetryPolicy(retryPolicy);

    }
}
