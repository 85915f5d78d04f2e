package com.samsung.android.sdk.ssf.contact.io;

/**
 * <p class="note">
 * <b>Description: </b> Holds the information of a contact which needs to be
 * synced.
 */
public class ContactRequestInfo {

    protected String id;

    protected String pn;

    protected String nm;

    protected String tp;

    protected String cc;

    /**
     * Constructs ContactRequestInfo
     */
    public ContactRequestInfo() {
        this(null, null);
    }

    /**
     * Constructs ContactRequestInfo using phone number and name
     * 
     * @param phoneNumber phone number
     * @param name name of the contact
     */
    public ContactRequestInfo(String phoneNumber, String name) {
        this(null, phoneNumber, name);
    }

    /**
     * Constructs ContactRequestInfo using id, phone number and name
     * 
     * @param id id of the contact
     * @param phoneNumber phone number
     * @param name name of the contact
     */
    public ContactRequestInfo(String id, String phoneNumber, String name) {
        this.id = id;
        this.pn = phoneNumber;
        this.nm = name;
    }

    /**
     * Constructs ContactRequestInfo using id, country call code,
     * phone number and name
     * 
     * @param id id of the contact
     * @param countryCallingCode country call code for the contact
     * @param phoneNumber phone number
     * @param name name of the contact
     */
    public ContactRequestInfo(
            String id, String countryCallingCode,
            String phoneNumber, String name) {
        this.id = id;
        this.pn = phoneNumber;
        this.nm = name;
        this.cc = countryCallingCode;
    }

    /**
     * Constructs ContactRequestInfo using id, country call code, phone number,
     * name and type
     * 
     * @param id id of the contact
     * @param countryCallingCode country call code for the contact
     * @param phoneNumber phone number
     * @param name name of the contact
     * @param type Type of contact
     */
    public ContactRequestInfo(
            String id, String countryCallingCode,
            String phoneNumber, String name, String type) {

        this.tp = type;
        this.id = id;
        this.pn = phoneNumber;
        this.nm = name;
        this.cc = countryCallingCode;
    }

    /**
     * This gets type of contact.
     * 
     * @return String
     */
    public String getType() {
        return tp;
    }

    /**
     * This sets the contact type.
     * 
     * @param type Contact type
     */
    public void setType(String type) {
        this.tp = type;
    }

    /**
     * This gets id
     * 
     * @return String
     */
    public String getId() {
        return id;
    }

    /**
     * This sets id
     * 
     * @param id String to be set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * This gets the country calling code of contact.
     * 
     * @return String
     */
    public String getCountryCallingCode() {
        return cc;
    }

    /**
     * This sets the country calling code
     * 
     * @param countryCallingCode String to be set
     */
    public void setCountryCallingCode(String countryCallingCode) {
        this.cc = countryCallingCode;
    }

    /**
     * This gets phone number
     * 
     * @return String
     */
    public String getPhoneNumber() {
        return pn;
    }

    /**
     * This sets the phone number of contact
     * 
     * @param phoneNumber String to be set
     */
    public void setPhoneNumber(String phoneNumber) {
        this.pn = phoneNumber;
    }

    /**
     * This gets name of contact
     * 
     * @return String string of contact name
     */
    public String getName() {
        return nm;
    }

    /**
     * This sets the contact name
     * 
     * @param name String to be set
     */
    public void setName(String name) {
        this.nm = name;
    }

}
