/*
 * Collects everything for one link-file call. That means a Body with content type, size, hash and
 * checksum, plus the request id, listener, client, tag, target cid, folder name and insert flag, a
 * user data Bundle, content type, file name, publish-url flag and timeout. Every setter stores its
 * value as given, with no checks, and fields left unset read back as null, 0 or false. Only Body
 * derives anything: its checksum is rebuilt each time the hash is set.
 */
package com.samsung.android.sdk.ssf.file.io;

import android.os.Bundle;

import com.samsung.android.sdk.enhancedfeatures.internal.common.AppContextHolder;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.common.NetworkTimeout;
import com.samsung.android.sdk.ssf.common.util.ChecksumUtil;

public class LinkFileRequest {
    private static final String TAG = "LinkFileRequest";

    private Body mBody;
    private int mReqId;
    private SsfListener mListener;
    private SsfClient mSsfClient;
    private Object mRequestTag;
    private String mTargetCid;

    /**
     * These fields describe where and how the file is linked. They are independent of Body, and
     * nothing here keeps them in step with it.
     */
    private String mFolderName;
    private boolean mInsertFolder;
    private Bundle mUserData;
    private String mContentType;
    private String mFileName;
    private boolean mPublishUrl;
    private NetworkTimeout mTimeout;

    /**
     * Body is a static nested class, so it can be built without a request instance. Its size is a
     * plain int, while IssueUploadTokenRequest.File stores the size as text.
     */
    public static class Body {
        private String content_type;
        private int size;
        private String hash;
        private String checksum;

        public Body() {
        }

        public void setSize(int size) {
            this.size = size;
        }

        /**
         * Each call rebuilds the checksum from the hash and the key held by AppContextHolder, so
         * the checksum matches the most recent hash.
         */
        public void setHash(String hash) {
            this.hash = hash;
            this.checksum = ChecksumUtil.makeChecksum(hash, AppContextHolder.getInstance((String) null).getChecksumKey());
        }

        /**
         * Unlike IssueUploadTokenRequest.File, Body has no default content type, so it stays null
         * unless set.
         */
        public void setContent_type(String contentType) {
            this.content_type = contentType;
        }
    }

    public Body getBody() {
        return mBody;
    }

    public void setBody(Body body) {
        mBody = body;
    }

    public String getTargetCid() {
        return mTargetCid;
    }

    public void setTargetCid(String mTargetCid) {
        this.mTargetCid = mTargetCid;
    }

    public Bundle getUserData() {
        return mUserData;
    }

    /**
     * The Bundle reference is stored directly, so changes made to it after this call are seen
     * through getUserData.
     */
    public void setUserData(Bundle thumbNailData) {
        this.mUserData = thumbNailData;
    }

    public int getReqId() {
        return mReqId;
    }

    public void setReqId(int reqId) {
        this.mReqId = reqId;
    }

    public String getFolderName() {
        return mFolderName;
    }

    public void setFolderName(String folderName) {
        this.mFolderName = folderName;
    }

    public boolean isInsertFolder() {
        return mInsertFolder;
    }

    public void setInsertFolder(boolean insertFolder) {
        this.mInsertFolder = insertFolder;
    }

    public SsfListener getListener() {
        return mListener;
    }

    public void setListener(SsfListener listener) {
        this.mListener = listener;
    }

    public SsfClient getSsfClient() {
        return mSsfClient;
    }

    public void setSsfClient(SsfClient ssfClient) {
        this.mSsfClient = ssfClient;
    }

    public Object getRequestTag() {
        return mRequestTag;
    }

    public void setRequestTag(Object tag) {
        this.mRequestTag = tag;
    }

    /**
     * This content type is separate from Body's content_type. Setting one does not change the
     * other.
     */
    public String getContentType() {
        return mContentType;
    }

    public void setContentType(String contentType) {
        this.mContentType = contentType;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        this.mFileName = fileName;
    }

    public boolean isPublishUrl() {
        return mPublishUrl;
    }

    public void setPublishUrl(boolean publishUrl) {
        this.mPublishUrl = publishUrl;
    }

    public NetworkTimeout getTimeout() {
        return mTimeout;
    }

    public void setTimeout(NetworkTimeout timeout) {
        this.mTimeout = timeout;
    }

}
