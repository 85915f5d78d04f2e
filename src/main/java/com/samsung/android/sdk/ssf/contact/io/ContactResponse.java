package com.samsung.android.sdk.ssf.contact.io;

import com.samsung.android.sdk.ssf.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the information of a contact which needs to be synced.
 */
public class ContactResponse extends BaseResponse {

    protected String cc;

    protected String pn;

    protected String nm;

    protected String img;

    protected long img_tt;

    protected int sids;

    protected String status;

    protected String id;

    protected int type;

    protected long status_tt;

    protected String msisdn;

    protected String ty;

    protected String duid;

    protected List<EventInfo> evnt;

    protected List<AddressInfo> adrs;

    protected List<EmailInfo> mail;

    protected OrganizationInfo org;

    protected String url;

    protected ArrayList<ImageInfo> imgs;

    protected String deviceId;

    protected int privacy;

    protected String prsc;

    protected String device_idx;

    protected String old;

    protected List<AppListInfo> app_list;

    /**
     * Gets the sync type.
     * 
     * @return Sync type.
     */
    public String getTy() {
        return ty;
    }

    /**
     * Sets the sync type.
     * 
     * @param ty Type to be set.
     */
    public void setTy(String ty) {
        this.ty = ty;
    }

    /**
     * Gets the type of the contact.
     * 
     * @return Type of the contact.
     */
    public int getType() {
        return type;
    }

    /**
     * Sets the type of the contact.
     * 
     * @param type Type to be set.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Gets the DUID of the contact.
     * 
     * @return The DUID of the contact.
     */
    public String getDeviceuniqueId() {
        return duid;
    }

    /**
     * Sets the DUID of the contact.
     * 
     * @param duid String to be set.
     */
    public void setDeviceuniqueId(String duid) {
        this.duid = duid;
    }

    /**
     * Gets the MSISDN of the contact.
     * 
     * @return The MSISDN value.
     */
    public String getMsisdn() {
        return msisdn;
    }

    /**
     * Sets the MSISDN value.
     * 
     * @param msisdn String to be set.
     */
    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    /**
     * Gets the phone contact ID.
     * 
     * @return ID of the phone contact.
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the phone contact Id.
     * 
     * @param id String representing the phone contact id.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Gets the Country call code.
     * 
     * @return country calling code.
     */
    public String getCountryCode() {
        return cc;
    }

    /**
     * Gets the phone number of contact.
     * 
     * @return String representing the phone number of the contact.
     */
    public String getPhoneNumber() {
        return pn;
    }

    /**
     * Gets the name of contact.
     * 
     * @return name of the contact.
     */
    public String getName() {
        return nm;
    }

    /**
     * Sets the name of contact.
     * 
     * @param name String to be set.
     */
    public void setName(String name) {
        this.nm = name;
    }

    /**
     * Gets the image of the contact.
     * 
     * @return String The image of the contact.
     */
    public String getImage() {
        return img;
    }

    /**
     * Sets the image of the contact.
     * 
     * @param image String to be set.
     */
    public void setImage(String image) {
        this.img = image;
    }

    /**
     * Gets the timestamp of the image associated with contact.
     * 
     * @return long The timestamp of the image.
     */
    public long getImageTimestamp() {
        return img_tt;
    }

    /**
     * Gets the sync service configuration.
     * 
     * @return int representing the value of sync service configured to the
     *         contact.
     */
    public int getServiceId() {
        return sids;
    }

    /**
     * Sets the sync service configuration.
     * 
     * @param serviceId int to be set.
     */
    public void setServiceId(int serviceId) {
        this.sids = serviceId;
    }

    /**
     * Gets the status message that was set by the contact.
     * 
     * @return String representing the status message of the contact.
     */
    public String getStatus() {
        return status;
    }

    /**
     * Sets the status message to the contact.
     * 
     * @param status String to be set.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Gets the timestamp for the status message.
     * 
     * @return long representing the timestamp for the status message.
     */
    public long getStatusTimestamp() {
        return status_tt;
    }

    /**
     * Gets the events associated with the contact.
     * 
     * @return List of EventInfo.
     */
    public List<EventInfo> getEvents() {
        return evnt;
    }

    /**
     * Sets the events associated to contact.
     * 
     * @param events List of EventInfo to be set.
     */
    public void setEvents(List<EventInfo> events) {
        this.evnt = events;
    }

    /**
     * Gets the address details.
     * 
     * @return List of AddressInfo.
     */
    public List<AddressInfo> getAddresses() {
        return adrs;
    }

    /**
     * Gets the Email Addresses linked with contact.
     * 
     * @return List of EmailInfo.
     */
    public List<EmailInfo> getMails() {
        return mail;
    }

    /**
     * Sets the email addresses associated with contact.
     * 
     * @param mails List of EmailInfo to be set.
     */
    public void setMails(List<EmailInfo> mails) {
        this.mail = mails;
    }

    /**
     * Returns the organization to which the contact belongs.
     * 
     * @return organization details.
     */
    public OrganizationInfo getOrganization() {
        return org;
    }

    /**
     * Sets the organization to which contact is associated.
     * 
     * @param organization Organization to be set.
     */
    public void setOrganization(OrganizationInfo organization) {
        this.org = organization;
    }

    /**
     * Sets the address to contact.
     * 
     * @param addreses List of AddressInfo to be set.
     */
    public void setAddreses(List<AddressInfo> addreses) {
        this.adrs = addreses;
    }

    /**
     * Gets the URL linked with the contact.
     * 
     * @return String representing the URL of the contact.
     */
    public String getUrl() {
        return url;
    }

    /**
     * Sets the URL linked to contact.
     * 
     * @param from String to be set.
     */
    public void setUrl(String from) {
        this.url = from;
    }

    /**
     * Gets the list of image associated with the contact.
     * 
     * @return List of ImageInfo.
     */
    public ArrayList<ImageInfo> getImgs() {
        return imgs;
    }

    /**
     * Sets list of image associated to the contact.
     * 
     * @param imgs List to be set.
     */
    public void setImgs(ArrayList<ImageInfo> imgs) {
        this.imgs = imgs;
    }

    /**
     * Get the device id.
     * 
     * @return String
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Set the device id.
     * 
     * @param deviceId String to be set
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Get the privacy status.
     * 
     * @return int
     */
    public int getPrivacy() {
        return privacy;
    }

    /**
     * Set the privacy status
     * 
     * @param privacy int to be set
     */
    public void setPrivacy(int privacy) {
        this.privacy = privacy;
    }

    /**
     * get presence status
     * 
     * @return String
     */
    public String getPrsc() {
        return prsc;
    }

    /**
     * set presence status
     * 
     * @param prsc String to be set
     */
    public void setPrsc(String prsc) {
        this.prsc = prsc;
    }

    /**
     * get device index
     * 
     * @return String
     */
    public String getDevice_idx() {
        return device_idx;
    }

    /**
     * set device index
     * 
     * @param device_idx String to be set
     */
    public void setDevice_idx(String device_idx) {
        this.device_idx = device_idx;
    }

    /**
     * get old value of contact
     * 
     * @return String
     */
    public String getOld() {
        return old;
    }

    /**
     * set old value to the contact
     * 
     * @param old String
     */
    public void setOld(String old) {
        this.old = old;
    }

    /**
     * gets app list
     * 
     * @return List<AppListInfo>
     */
    public List<AppListInfo> getAppList() {
        return app_list;
    }

    /**
     * sets app list
     * 
     * @param appList List<AppListInfo>
     */
    public void setAppList(List<AppListInfo> appList) {
        this.app_list = appList;
    }
}
