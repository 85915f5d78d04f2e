/*
 * Carries the data for updating shared contents: the a_2, c and b references and a request id, a
 * contents token and time zone, the recipient numbers in to_list, and the items in contents. An
 * optional Body holds either a title or a list of ContentForShare entries, plus a share-code flag.
 * No method validates or combines these values.
 */
package com.samsung.android.sdk.ssf.share.io;

import com.samsung.android.sdk.ssf.a_2;
import com.samsung.android.sdk.ssf.b;
import com.samsung.android.sdk.ssf.common.c;

import java.util.ArrayList;
import java.util.List;

public class UpdateSharedContentsRequest {

    private a_2 mSsfClient;
    private c mTimeout;
    private b mCallback;
    private int mReqId;


    private String mContentsToken;
    private String mTimeZone;

    public List<PhoneNumber> to_list;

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

    private Body mBody;

    /**
     * The constructor used decides what is set. Body(title) leaves contents null and
     * create_share_code at its false default. Body(contents) leaves title null and sets the flag
     * to false explicitly. setTitle and setCreate_share_code can fill in the rest afterwards.
     */
    public static class Body{

        private String title;
        private ArrayList<ContentForShare> contents;
        private boolean create_share_code;

        public Body(String title) {
            this.title = title;
            this.contents = null;
        }

        public Body(ArrayList<ContentForShare> contents) {
            this.contents = contents;
            this.create_share_code = false;
        }

        public void setCreate_share_code(boolean create_share_code) {
            this.create_share_code = create_share_code;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Starts as an empty list, but the two-argument constructor replaces it with the caller's
     * list, which may be null.
     */
    public ArrayList<ContentForUpdate> contents = new ArrayList<>();

    /**
     * Stores both references directly, without copying them.
     */
    public UpdateSharedContentsRequest(List<PhoneNumber> toList, ArrayList<ContentForUpdate> contents) {
        this.to_list = toList;
        this.contents = contents;
    }

    /**
     * Leaves to_list null, contents empty and the Body unset until the setters are called.
     */
    public UpdateSharedContentsRequest() {
    }
}
