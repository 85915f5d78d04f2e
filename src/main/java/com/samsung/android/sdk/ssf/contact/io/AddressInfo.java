package com.samsung.android.sdk.ssf.contact.io;

/**
 * it provides the address information.
 */
public class AddressInfo {

    protected String TYPE;

    protected String LABEL;

    protected String STREET;

    protected String POBOX;

    protected String d6;

    protected String CITY;

    protected String REGION;

    protected String POSTCODE;

    protected String COUNTRY;

    protected String d1;

    /**
     * Constructor
     * 
     * @param type Type of address.
     */
    public AddressInfo(String type) {
        this.TYPE = type;
    }

    /**
     * This returns type of address
     * 
     * @return String
     */
    public String getType() {
        return TYPE;
    }

    /**
     * get d1 value
     * 
     * @return String
     */
    public String getD1() {
        return d1;
    }

    /**
     * set d1 value
     * 
     * @param d1 String to be set
     */
    public void setD1(String d1) {
        this.d1 = d1;
    }

    /**
     * This returns label of address
     * 
     * @return String
     */
    public String getLabel() {
        return LABEL;
    }

    /**
     * This sets label of address
     * 
     * @param label String to be set
     */
    public void setLabel(String label) {
        this.LABEL = label;
    }

    /**
     * Gets the street address.
     * 
     * @return The street address.
     */
    public String getStreet() {
        return STREET;
    }

    /**
     * This sets street address
     * 
     * @param street String to be set
     */
    public void setStreet(String street) {
        this.STREET = street;
    }

    /**
     * This returns the postal box
     * 
     * @return String
     */
    public String getPoBox() {
        return POBOX;
    }

    /**
     * This sets postal box
     * 
     * @param poBox String to be set
     */
    public void setPobox(String poBox) {
        this.POBOX = poBox;
    }

    /**
     * get d6 value
     * 
     * @return String
     */
    public String getD6() {
        return d6;
    }

    /**
     * set d6 value
     * 
     * @param d6 String to be set
     */
    public void setD6(String d6) {
        this.d6 = d6;
    }

    /**
     * This returns city
     * 
     * @return String
     */
    public String getCity() {
        return CITY;
    }

    /**
     * This sets city
     * 
     * @param city String to be set
     */
    public void setcity(String city) {
        this.CITY = city;
    }

    /**
     * This returns region
     * 
     * @return String
     */
    public String getRegion() {
        return REGION;
    }

    /**
     * This sets region
     * 
     * @param region String to be set
     */
    public void setRegion(String region) {
        this.REGION = region;
    }

    /**
     * This returns postal code
     * 
     * @return String
     */
    public String getPostCode() {
        return POSTCODE;
    }

    /**
     * This sets postal code
     * 
     * @param postcode String to be set
     */
    public void setPostcode(String postcode) {
        this.POSTCODE = postcode;
    }

    /**
     * This returns country name
     * 
     * @return String
     */
    public String getCountry() {
        return COUNTRY;
    }

    /**
     * This sets country name
     * 
     * @param country String to be set
     */
    public void setCountry(String country) {
        this.COUNTRY = country;
    }

}
