package com.samsung.android.sdk.ssf.contact.io;

/**
 * it defines the image details
 * 
 */
public class ImageInfo {

    protected int no;

    protected String img;

    protected long img_tt;

    /**
     * constructs ImageInfo
     */
    public ImageInfo() {
        // Do Nothing
    }

    /**
     * Constructor
     * Constructs ImageInfo which takes image number and image string as
     * parameters
     * 
     * @param num number of the image
     * @param image image string
     */
    public ImageInfo(int num, String image) {
        this.no = num;
        this.img = image;
    }

    /**
     * gets the number of the image
     * 
     * @return number of the image
     */
    public int getNo() {
        return no;
    }

    /**
     * sets image number
     * 
     * @param num number of the image
     */
    public void setId(int num) {
        this.no = num;
    }

    /**
     * gets image string
     * 
     * @return String
     */
    public String getImage() {
        return img;
    }

    /**
     * sets image string
     * 
     * @param image image string to be set
     */
    public void setImage(String image) {
        this.img = image;
    }

    /**
     * This returns timestamp of image
     * 
     * @return long
     */
    public long getImageTimestamp() {
        return img_tt;
    }
}
