package com.samsung.android.sdk.ssf.file.io;

import android.os.Bundle;

import com.samsung.android.sdk.ssf.a_2;
import com.samsung.android.sdk.ssf.b;
import com.samsung.android.sdk.ssf.common.c;
import com.samsung.android.sdk.ssf.file.a.a;

import java.io.InputStream;

/**
 * Upload file request
 */
public class UploadFileRequest {

    /**
     * @see #getSsfClient()
     * @see #setSsfClient(a_2)
     */
    private a_2 mSsfClient;

    /**
     * @see #getContentType()
     * @see #setContentType(String)
     */
    private String mContentType;

    /**
     * @see #getFileLength()
     * @see #setFileLength(int)
     */
    private int mFileLength;

    /**
     * @see #getInputStream()
     * @see #setInputStream(InputStream)
     */
    private InputStream mInputStream;

    /**
     * @see #getListener()
     * @see #setListener(b)
     */
    private b mListener;

    /**
     * @see #getRequestTag()
     * @see #setRequestTag(Object)
     */
    private Object mRequestTag;

    /**
     * @see #isInsertFolder()
     * @see #setInsertFolder(boolean)
     */
    private boolean mInsertFolder;

    /**
     * @see #getFolderName()
     * @see #setFolderName(String)
     */
    private String mFolderName;

    /**
     * @see #getReqId()
     * @see #setReqId(int)
     */
    private int mReqId;
    /**
     * @see #getUserData()
     * @see #setUserData(Bundle)
     */
    private Bundle mUserData;

    /**
     * @see #getProgressWhat()
     * @see #setProgressWhat(int)
     */
    private int mProgressWhat;

    /**
     * @see #getCid()
     * @see #setCid(String)
     */
    private String mCid;

    private String mFileName;

    private boolean mPublishUrl;

    private c mTimeout;

    /**
     * @see #getRefreshIsListener()
     * @see #setRefreshIsListener(a)
     */
    private a mRefreshIsListener;
    

    public a getRefreshIsListener() {
        return mRefreshIsListener;
    }

    public void setRefreshIsListener(a refreshIsListener) {
        this.mRefreshIsListener = refreshIsListener;
    }
    

    /**
     * Gets result/progress callback cid.
     * 
     * @return the cid
     */
    public String getCid() {
        return mCid;
    }

    /**
     * Sets result/progress callback cid.
     * 
     * @param cid the result/progress callback cid
     * @see #mCid
     */
    public void setCid(String cid) {
        this.mCid = cid;
    }
    

    /**
     * Gets result handler progress.
     * 
     * @return the result handler progress
     */
    public int getProgressWhat() {
        return mProgressWhat;
    }

    /**
     * Sets result handler progress.
     *
     * @param progressWhat the result handler progress
     * @see #mProgressWhat
     */
    public void setProgressWhat(int progressWhat) {
        this.mProgressWhat = progressWhat;
    }

    /**
     * Gets any data that is attached to the request.
     * 
     * @return the user data
     */
    public Bundle getUserData() {
        return mUserData;
    }

    /**
     * Sets any data that is attached to the request.
     * 
     * @param userData the user data
     * @see #mUserData
     */
    public void setUserData(Bundle userData) {
        this.mUserData = userData;
    }


    /**
     * Gets request id.
     *
     * @return the request id
     */
    public int getReqId() {
        return mReqId;
    }

    /**
     * Sets request id.
     *
     * @param reqId the request id
     * @see #mReqId
     */
    public void setReqId(int reqId) {
        this.mReqId = reqId;
    }

    /**
     * Gets folder name to find folder.
     * 
     * @return the folder name
     */
    public String getFolderName() {
        return mFolderName;
    }

    /**
     * Sets folder name to find folder.
     * 
     * @param folderName the folder name
     * @see #mFolderName
     */
    public void setFolderName(String folderName) {
        this.mFolderName = folderName;
    }


    /**
     * Whether to insert a folder.
     *
     * @return true to insert a folder
     */
    public boolean isInsertFolder() {
        return mInsertFolder;
    }

    /**
     * Sets whether to insert a folder. Default value is false.
     * 
     * @param insertFolder true to insert folder, false otherwise
     */
    public void setInsertFolder(boolean insertFolder) {
        this.mInsertFolder = insertFolder;
    }

    /**
     * Gets result callback {@link b}.
     *
     * @return the result callback
     */
    public b getListener() {
        return mListener;
    }

    /**
     * Sets result callback {@link b}.
     *
     * @param listener the result callback
     * @see #setCid(String)
     */
    public void setListener(b listener) {
        this.mListener = listener;
    }

    /**
     * Gets {@link a_2} for the request.
     *
     * @return the ssf client
     */
    public a_2 getSsfClient() {
        return mSsfClient;
    }

    /**
     * Sets {@link a_2} for the request.
     *
     * @param ssfClient the ssf client
     */
    public void setSsfClient(a_2 ssfClient) {
        this.mSsfClient = ssfClient;
    }

    /**
     * Gets request tag.
     *
     * @return the request tag
     */
    public Object getRequestTag() {
        return mRequestTag;
    }

    /**
     * Sets request tag.
     *
     * @param requestTag the request tag
     */
    public void setRequestTag(Object requestTag) {
        this.mRequestTag = requestTag;
    }

    /**
     * Gets input stream.
     * 
     * @return the input stream
     */
    public InputStream getInputStream() {
        return mInputStream;
    }

    /**
     * Sets input stream.
     * 
     * @param inputStream the input stream
     * @see #mInputStream
     */
    public void setInputStream(InputStream inputStream) {
        this.mInputStream = inputStream;
    }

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

    public int getFileLength() {
        return mFileLength;
    }

    public void setFileLength(int fileLength) {
        this.mFileLength = fileLength;
    }

    public boolean isPublishUrl() {
        return mPublishUrl;
    }

    public void setPublishUrl(boolean publishUrl) {
        this.mPublishUrl = publishUrl;
    }

    public c getTimeout() {
        return mTimeout;
    }

    public void setTimeout(c timeout) {
        this.mTimeout = timeout;
    }
}
