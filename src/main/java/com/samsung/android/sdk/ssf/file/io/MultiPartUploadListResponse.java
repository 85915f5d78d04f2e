package com.samsung.android.sdk.ssf.file.io;

import java.util.ArrayList;

public class MultiPartUploadListResponse {

    /**
     * mupload result list
     */
    public ArrayList<MultiPartUploadResponse> resultList = new ArrayList<MultiPartUploadResponse>();

    /**
     * Gets the resultList.
     *
     * @return the resultList
     */
    public ArrayList<MultiPartUploadResponse> getResultList() {
        return resultList;
    }

    /**
     * Sets the resultList.
     *
     * @param resultList the resultList to set
     */
    public void setResultList(ArrayList<MultiPartUploadResponse> resultList) {
        this.resultList = resultList;
    }

}
