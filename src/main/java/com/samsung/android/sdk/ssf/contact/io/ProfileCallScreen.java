package com.samsung.android.sdk.ssf.contact.io;

import com.samsung.android.sdk.ssf.BaseResponse;

import java.util.List;

/**
 * Holds the profile information shown on the call screen.
 * 
 */
public class ProfileCallScreen extends BaseResponse {

    protected String img;

    protected String nm;

    protected String status;

    protected List<AppListInfo> app_list;

    /**
     * gets name
     * 
     * @return String
     */
    public String getName() {
        return nm;
    }

    /**
     * sets name
     * 
     * @param name String to be set
     */
    public void setName(String name) {
        this.nm = name;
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
     * @param image String to be set
     */
    public void setImage(String image) {
        this.img = image;
    }

    @Override
    public String toString() {
        return "ProfileCallScreen [nm=" + nm + ", img=" + img + ", status=" + status + "]";
    }

    /**
     * gets status
     * 
     * @return String
     */
    public String getStatus() {
        return status;
    }

    /**
     * sets status
     * 
     * @param status String to be set
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * get app list
     * 
     * @return List<AppListInfo>
     */
    public List<AppListInfo> getAppList() {
        return app_list;
    }

    /**
     * sets app list
     * 
     * @param app_list List<AppListInfo>
     */
    public void setAppList(List<AppListInfo> app_list) {
        this.app_list = app_list;
    }

}
