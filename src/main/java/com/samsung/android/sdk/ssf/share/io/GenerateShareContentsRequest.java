/*
 * Mutable set of settings for one share-contents call: the ShareContentsRequest body, the client
 * and callback to use, a request id, a timeout and push options. Every field is set only through
 * its setter and read back unchanged, with no checks, so a field never set stays null, false or 0.
 */
package com.samsung.android.sdk.ssf.share.io;

import android.os.Bundle;

import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.RequestCallback;
import com.samsung.android.sdk.ssf.common.Timeout;

public class GenerateShareContentsRequest
{
	private String mContentsToken;
	
	private int mReqId;
	private RequestCallback mCallback;
	private SsfClient mSsfClient;
	private ShareContentsRequest mBody;
	/**
	 * Caller-owned value of any type, handed back as is by getTag.
	 */
	private Object mTag;
	private boolean mSendPush;
	private Bundle mUserData;
	private Timeout mTimeout;
	private String mGcmType;
	private boolean mSilencePush;
	private String mTimeZone;

    public void setTag(Object tag) {
        this.mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }

	/**
	 * Stays false unless setSendPush(true) was called, since the field starts at the boolean
	 * default.
	 */
	public boolean isSendPush() {
        return mSendPush;
    }

    public void setSendPush(boolean send) {
        this.mSendPush = send;
    }

    public Bundle getUserData() {
        return mUserData;
    }

    public void setUserData(Bundle data) {
        this.mUserData = data;
    }

    public String getGcmType() {
        return mGcmType;
    }

    public void setGcmType(String gcmType) {
        this.mGcmType = gcmType;
    }

    /**
     * Kept apart from mSendPush; nothing in this class relates the two flags.
     */
    public boolean isSilencePush() {
        return mSilencePush;
    }

    public void setSilencePush(boolean silencePush) {
        this.mSilencePush = silencePush;
    }
	
	public SsfClient getSsfClient()
	{
		return mSsfClient;
	}

	public void setSsfClient(SsfClient mSsfClient)
	{
		this.mSsfClient = mSsfClient;
	}

	public RequestCallback getCallback()
	{
		return mCallback;
	}

	public void setCallback(RequestCallback mCallback)
	{
		this.mCallback = mCallback;
	}

	public int getReqId()
	{
		return mReqId;
	}

	public void setReqId(int mReqId)
	{
		this.mReqId = mReqId;
	}

	public Timeout getTimeout()
	{
		return mTimeout;
	}

	public void setTimeout(Timeout mTimeout)
	{
		this.mTimeout = mTimeout;
	}

	public String getContentsToken() {
		return mContentsToken;
	}

	public void setContentsToken(String mContentsToken) {
		this.mContentsToken = mContentsToken;
	}

	public String getTimeZone() {
		return mTimeZone;
	}

	public void setTimeZone(String mTimeZone) {
		this.mTimeZone = mTimeZone;
	}

	public ShareContentsRequest getBody() {
		return mBody;
	}

	/**
	 * Stores the reference as given, so later changes to that ShareContentsRequest are seen
	 * through getBody.
	 */
	public void setBody(ShareContentsRequest mBody) {
		this.mBody = mBody;
	}
	
}
