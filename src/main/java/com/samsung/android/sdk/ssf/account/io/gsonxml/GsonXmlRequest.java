/*
 * Volley request that sends a byte body and maps the XML reply onto a given class with GsonXml.
 * Results and errors go to a ResponseListener along with the request's reqWhat tag and user data.
 * The constructor turns off caching and sets a 10 s timeout with no retries, which setTimeout can
 * replace. One setBody overload must fill the body bytes before Volley reads getBody: an object as
 * JSON, a string as is, or raw bytes with their own content type. parseNetworkResponse runs first
 * and records the HTTP status that deliverResponse later passes on.
 */
package com.samsung.android.sdk.ssf.account.io.gsonxml;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.sdk.ssf.common.log.Logger;
import com.stanfy.gsonxml.GsonXml;
import com.samsung.android.sdk.ssf.common.model.BaseRequest;
import com.samsung.android.sdk.ssf.common.model.ResponseListener;

import java.io.UnsupportedEncodingException;

public class GsonXmlRequest<T> extends BaseRequest<T> {
	private static final String TAG = "GsonXmlRequest";

	private static final int TIMEOUT_MS = 10000;
	/**
	 * With no retries and no backoff, a timeout or network failure goes straight to deliverError.
	 */
	private static final int MAX_RETRIES = 0;
	private static final float BACKOFF_MULT = 0f;

	private final GsonXml mGsonXml;
	private final Class<?> mClass;
	/**
	 * The JSON and String setBody overloads keep this default; only the byte-array overload
	 * changes it.
	 */
	private String mProtocolContentType = "text/xml";
	private byte[] mBodyBytes;

	public GsonXmlRequest(int method, String url, Class<T> clazz, int reqWhat,
			ResponseListener<T> responseListener) {
		super(method, url, reqWhat, responseListener);
		mClass = clazz;
		mGsonXml = GsonXmlParser.createGson(true);
		
		// Caching is off so each call reaches the network; setTimeout can later override this
		// retry policy.
		setShouldCache(false);
		setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS,MAX_RETRIES, BACKOFF_MULT));
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response result = null;
		try {
			// The status is saved before parsing so deliverResponse can report it, even when the
			// body is empty.
			mHttpStatusCode = response.statusCode;
			// Decodes with the charset from the Content-Type header; Volley's parser falls back to
			// ISO-8859-1 when none is given.
			String parsed = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			if(!TextUtils.isEmpty(parsed)){
				Logger.logTo("ELog",
						"Response = " + parsed, TAG);
				// Maps the XML onto mClass; a JsonSyntaxException raised by the mapping becomes a
				// ParseError below.
				result = Response.success(mGsonXml.fromXml(parsed,mClass),HttpHeaderParser.parseCacheHeaders(response));
			}else{
				// for responses with no body
				Logger.log("Response was null", TAG);
				// An empty body still counts as success, delivering null to the listener with no
				// cache entry.
				result = Response.success(null,null);
			}
		} catch (UnsupportedEncodingException e) {
			result = Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			result = Response.error(new ParseError(e));
		}

		return result;
	}

	@Override
	protected void deliverResponse(T response) {
		// Passes the parsed object, which is null for an empty body, with reqWhat, the status
		// saved in parseNetworkResponse and the user data.
		mResponseListener.onResponse(mReqWhat, response,mHttpStatusCode,mUserData);
	}

	@Override
	public void deliverError(VolleyError error) {
		// Errors carry reqWhat and the user data but no status code.
		mResponseListener.onError(mReqWhat, error,mUserData);
	}

	@Override
	public String getBodyContentType() {

		return mProtocolContentType;
	}

	/**
	 * Returns this so header calls can be chained.
	 */
	public GsonXmlRequest<T> addHeader(String k, String v) {
		mHeaders.put(k, v);
		return this;
	}

	public void setBody(Object body) {
		
		GsonBuilder builder = new GsonBuilder();
		// HTML escaping is off so characters such as <, > and & reach the server unescaped in the
		// JSON.
		Gson gson = builder.disableHtmlEscaping().create();
		String jsonStr = gson.toJson(body);
		Logger.logTo("ELog",
				"body = " + jsonStr, TAG);
		// getBytes uses the platform default charset, which is UTF-8 on Android.
		mBodyBytes = jsonStr.getBytes();
	}

	public void setBody(String bodyString) {
		// A null bodyString throws NullPointerException here, before anything is logged.
		mBodyBytes = bodyString.getBytes();
		Logger.logTo("ELog",
				"body = " + bodyString, TAG);

	}

	public void setBody(byte[] body, String contentType) {
		// A null or empty content type falls back to application/octet-stream; the byte array is
		// kept by reference.
		mProtocolContentType = TextUtils.isEmpty(contentType) ? "application/octet-stream" : contentType;
		mBodyBytes = body;
	}

	/**
	 * Replaces the constructor's 10 s, no-retry policy; for example setTimeout(30000, 2, 0f)
	 * allows up to three attempts of 30 s each.
	 */
	public void setTimeout(int timeoutMS, int retries, float backOffMult) {
		setRetryPolicy(new DefaultRetryPolicy(timeoutMS, retries, backOffMult));

	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		// With no body set, falls back to the inherited getBody.
		return (mBodyBytes == null) ? super.getBody() : mBodyBytes;
	}
	
	@Override
	public String toString() {
		// Prefixes the method name, which is empty when getMethod matches none of the cases.
		return "["+getMethodType()+"]"+super.toString();
	}
	
	@Override
    public Request.Priority getPriority() {
        // IMMEDIATE puts these requests ahead of lower-priority ones in the Volley queue.
        return Request.Priority.IMMEDIATE;
    }
	
	private String getMethodType(){
		String type="";
		
		// Method.DEPRECATED_GET_OR_POST, which is -1, has no case and yields the empty string.
		switch (getMethod()) {
		
		case Method.GET:
			type = "GET";
			break;
			
		case Method.POST:
			type = "POST";
			break;

		case Method.PUT:
			type = "PUT";
			break;

		case Method.DELETE:
			type = "DELETE";
			break;

		case Method.HEAD:
			type = "HEAD";
			break;
			
		case Method.OPTIONS:
			type = "OPTIONS";
			break;
			
		case Method.TRACE:
			type = "TRACE";
			break;
		
		case Method.PATCH:
			type = "PATCH";
			break;
		}
		
		return type;
	}
}
