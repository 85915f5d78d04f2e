package com.samsung.android.sdk.ssf.contact.io;

/**
 * it defines the image attributes
 * 
 */
public class ImageReqInfo {

    protected int no;

    protected String img;

    /**
     * constructs ImageReqInfo
     */
    public ImageReqInfo() {
        // DO Nothing
    }

    /**
     * constructs ImageReqInfo
     * 
     * @param num number of the image
     * @param image String image
     */
    public ImageReqInfo(int num, String image) {
        this.no = num;
        this.img = image;
    }

    /**
     * get number of the image
     * 
     * @return int
     */
    public int getNum() {
        return no;
    }

    /**
     * set number of the image
     * 
     * @param num int
     */
    public void setNum(int num) {
        this.no = num;
    }

    /**
     * get image
     * 
     * @return String
     */
    public String getImage() {
        return img;
    }

    /**
     * set image
     * 
     * @param image String
     */
    public void setImage(String image) {
        this.img = image;
    }

}
