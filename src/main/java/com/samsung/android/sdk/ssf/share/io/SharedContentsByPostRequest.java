/*
 * Holds the settings and recipients for one share-by-post request. It carries the a_2, c and b
 * references and a request id, along with push options (GCM type, silent and send flags), a
 * contents token and a time zone. Recipients live in the nested Body, while the items to update
 * sit in the public contents list. Every accessor reads or writes one field with no checks, so the
 * caller must set each value that the sending code reads before passing the object on.
 */
package com.samsung.android.sdk.ssf.share.io;

import com.samsung.android.sdk.ssf.a_2;
import com.samsung.android.sdk.ssf.b;
import com.samsung.android.sdk.ssf.common.c;

import java.util.ArrayList;
import java.util.List;

public class SharedContentsByPostRequest {

    private a_2 mSsfClient;
    private c mTimeout;
    private b mCallback;
    private int mReqId;


    private String mGcmType;
    private boolean mSilencePush;
    private boolean mSendPush;
    private String mContentsToken;
    private String mTimeZone;

    private Body mBody;

    public String getGcmType() {
        return mGcmType;
    }

    public void setGcmType(String gcmType) {
        mGcmType = gcmType;
    }

    public boolean isSilencePush() {
        return mSilencePush;
    }

    public void setSilencePush(boolean silencePush) {
        mSilencePush = silencePush;
    }

    public boolean isSendPush() {
        return mSendPush;
    }

    public void setSendPush(boolean sendPush) {
        mSendPush = sendPush;
    }

    public a_2 getSsfClient() {
        return mSsfClient;
    }

    public void setSsfClient(a_2 ssfClient) {
        mSsfClient = ssfClient;
    }

    public b getCallback() {
        return mCallback;
    }

    public void setCallback(b callback) {
        mCallback = callback;
    }

    public int getReqId() {
        return mReqId;
    }

    public void setReqId(int reqId) {
        mReqId = reqId;
    }

    public c getTimeout() {
        return mTimeout;
    }

    public void setTimeout(c timeout) {
        mTimeout = timeout;
    }

    public void setContentsToken(String token) {
        mContentsToken = token;
    }

    public String getContentsToken() {
        return mContentsToken;
    }

    public void setTimeZone(String timezone) {
        mTimeZone = timezone;
    }
    public String getTimeZone() {
        return mTimeZone;
    }

    public Body getBody() {
        return mBody;
    }

    public void setBody(Body body) {
        mBody = body;
    }

    /**
     * Wraps the recipient list. The constructor stores the given list reference as is, so later
     * changes to that list show through getTo_list.
     */
    public static class Body{
        public Body(List<PhoneNumber> toList) {
            to_list = toList;
        }

        private List<PhoneNumber> to_list;

        public List<PhoneNumber> getTo_list() {
            return to_list;
        }

        public void setTo_list(List<PhoneNumber> to_list) {
            this.to_list = to_list;
        }
    }

    /**
     * Created when the object is built, so callers can add entries without a null check. setBody
     * does not touch this list.
     */
    public ArrayList<ContentForUpdate> contents = new ArrayList<>();


}
