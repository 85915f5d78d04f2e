package com.samsung.android.sdk.ssf.file.io;

import java.util.ArrayList;

/**
 * Holds the list of files for a multipart upload.
 */
public class MultiPartUploadList {

    /**
     * muploadList.
     */
    private ArrayList<MultiPartUploadFile> muploadList = new ArrayList<>();

    /**
     * Get the upload list
     *
     * @return the muploadList
     */
    public ArrayList<MultiPartUploadFile> getMuploadList() {
        return muploadList;
    }

    /**
     * Set the upload list
     *
     * @param muploadList the muploadList to set
     */
    public void setMuploadList(ArrayList<MultiPartUploadFile> muploadList) {
        this.muploadList = muploadList;
    }

}
