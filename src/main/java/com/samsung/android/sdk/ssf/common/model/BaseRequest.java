package com.samsung.android.sdk.ssf.common.model;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * Volley request that delivers to a ResponseListener with the caller's request code. Subclasses
 * parse the reply, record its status in mHttpStatusCode and add their headers to mHeaders.
 */
public abstract class BaseRequest<T> extends Request<T> {

    protected final int mReqWhat;
    protected final ResponseListener<T> mResponseListener;
    protected final Map<String, String> mHeaders = new HashMap<>();
    protected int mHttpStatusCode = -1;
    protected Object mUserData;

    public BaseRequest(int method, String url, int reqWhat, ResponseListener<T> responseListener) {
        // errors reach the listener through deliverError
        super(method, url, null);
        mReqWhat = reqWhat;
        mResponseListener = responseListener;
    }

    @Override
    public Map<String, String> getHeaders() {
        return mHeaders;
    }
}
