package com.samsung.android.sdk.ssf.contact.io;

/**
 * 
 * it provide core application user data
 * 
 */
public class CoreAppUserData {

    protected String duid;

    protected String type;

    protected int serviceID;

    protected int serviceStatus;

    /**
     * constructs CoreAppUserData
     * 
     * @param duid String
     * @param type String
     */
    public CoreAppUserData(String duid, String type) {
        this(duid, type, 0, 0);
    }

    /**
     * constructs CoreAppUserData
     * 
     * @param duid String
     * @param serviceID int
     * @param serviceStatus int
     */
    public CoreAppUserData(String duid, int serviceID, int serviceStatus) {
        this(duid, null, serviceID, serviceStatus);
    }

    /**
     * constructs CoreAppUserData
     * 
     * @param duid String
     * @param type String
     * @param serviceID int
     * @param serviceStatus int
     */
    public CoreAppUserData(String duid, String type, int serviceID, int serviceStatus) {

        this.duid = duid;
        this.type = type;
        this.serviceID = serviceID;
        this.serviceStatus = serviceStatus;
    }

    /**
     * get duid
     * 
     * @return String
     */
    public String getDuid() {
        return duid;
    }

    /**
     * get type
     * 
     * @return String
     */
    public String getType() {
        return type;
    }

    /**
     * get service id
     * 
     * @return int
     */
    public int getServiceID() {
        return serviceID;
    }

    /**
     * get service status
     * 
     * @return int
     */
    public int getServiceStatus() {
        return serviceStatus;
    }

    /**
     * set duid
     * 
     * @param duid String
     */
    public void setDuid(String duid) {
        this.duid = duid;
    }

    /**
     * set type
     * 
     * @param type String
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * set service id
     * 
     * @param serviceID int
     */
    public void setServiceID(int serviceID) {
        this.serviceID = serviceID;
    }

    /**
     * set service status
     * 
     * @param serviceStatus int
     */
    public void setServiceStatus(int serviceStatus) {
        this.serviceStatus = serviceStatus;
    }
}
