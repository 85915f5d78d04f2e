package com.samsung.android.sdk.ssf.file.io;

import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.common.NetworkTimeout;

import java.util.ArrayList;

public class UpdatePublicTokenRequest {
    private SsfClient mSsfClient;

    /**
     * callback of the requested method.
     */
    private SsfListener mCallback;

    /**
     * request id of the requested method.
     */
    private int mReqId;

    private NetworkTimeout mTimeout;

    /**
     * File OID.
     */
    private String mUid;

    /**
     * Access token.
     */
    private String mAccessTokon;

    /**
     * expiry_time
     */
    private long mExpiry;
    /**
     * touch
     */
    private boolean mTouch = false;


    private Body mBody;

    public static class Body {
        private ArrayList<String> file_paths;

        public void setFile_paths(ArrayList<String> file_paths) {
            this.file_paths = file_paths;
        }
    }

    /**
     * Get ssf client
     *
     * @return the ssf client
     */
    public SsfClient getSsfClient() {
        return mSsfClient;
    }

    /**
     * Set ssf client
     *
     * @param mSsfClient the ssf client to set
     */
    public void setSsfClient(SsfClient mSsfClient) {
        this.mSsfClient = mSsfClient;
    }

    /**
     * Get callback
     *
     * @return the callback
     */
    public SsfListener getCallback() {
        return mCallback;
    }

    /**
     * Set callback
     *
     * @param mCallback the callback to set
     */
    public void setCallback(SsfListener mCallback) {
        this.mCallback = mCallback;
    }

    /**
     * Get reqId of the requested api.
     *
     * @return the reqId
     */
    public int getReqId() {
        return mReqId;
    }

    /**
     * Set the reqId the requested api.
     *
     * @param mReqId the reqId to set
     */
    public void setReqId(int mReqId) {
        this.mReqId = mReqId;
    }

    /**
     * Get the timeout value
     *
     * @return the timeout
     */
    public NetworkTimeout getTimeout() {
        return mTimeout;
    }

    /**
     * Set the timeout value
     *
     * @param mTimeout the timeout to set
     */
    public void setTimeout(NetworkTimeout mTimeout) {
        this.mTimeout = mTimeout;
    }

    /**
     * Get File OID
     *
     * @return the mUid
     */
    public String getUid() {
        return mUid;
    }

    /**
     * Set File OID
     *
     * @param uid the uid to set
     */
    public void setUid(String uid) {
        this.mUid = uid;
    }

    /**
     * Get the access token.
     *
     * @return the access token
     */
    public String getAccessToken() {
        return mAccessTokon;
    }

    /**
     * Set the access token.
     *
     * @param accessToken the access token to set
     */
    public void setAccessToken(String accessToken) {
        this.mAccessTokon = accessToken;
    }

    /**
     * expiry Time
     *
     * @return the mExpiry
     */
    public long getExpiry() {
        return mExpiry;
    }

    /**
     * expiry Time
     *
     * @param mExpiry the mExpiry to set
     */
    public void setExpiry(long mExpiry) {
        this.mExpiry = mExpiry;
    }

    /**
     * if touch is included or not
     *
     * @return the mTouch
     */
    public boolean isTouch() {
        return mTouch;
    }

    /**
     * if touch is included or not
     *
     * @param mTouch the mTouch to set
     */
    public void setTouch(boolean mTouch) {
        this.mTouch = mTouch;
    }

    public void setBody(Body body) {
        this.mBody = body;
    }

    public Body getBody() {
        return mBody;
    }
}
