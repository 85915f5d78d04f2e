package com.samsung.android.sdk.ssf.contact.io;

import java.util.ArrayList;

/**
 * it defines the list of image details
 * 
 */
public class ImageMetaInfoList {

    protected ArrayList<ImageReqInfo> imgs;

    /**
     * get images list
     * 
     * @return ArrayList<ImageReqInfo>
     */
    public ArrayList<ImageReqInfo> getImgs() {
        return imgs;
    }

    /**
     * sets image list
     * 
     * @param imgs ArrayList<ImageReqInfo>
     */
    public void setImgs(ArrayList<ImageReqInfo> imgs) {
        this.imgs = imgs;
    }

}
