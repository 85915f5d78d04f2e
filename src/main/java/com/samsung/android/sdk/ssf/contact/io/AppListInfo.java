package com.samsung.android.sdk.ssf.contact.io;

/**
 *  it provide app details {@link AppListInfo}
 */
public class AppListInfo {

    private String app_id;
    private int svc_id;
    
    /**
     *  get app id
     * @return String
     */
    public String getAppId() {
        return app_id;
    }

    /**
     * set app id
     * @param id String
     */
    public void setAppId(String id) {
        this.app_id = id;
    }

    /**
     * get service id
     * @return integer
     */
    public int getSvcId() {
        return svc_id;
    }

    /**
     * set service id
     * @param id int
     */
    public void setSvcId(int id) {
        this.svc_id = id;
    }

}
