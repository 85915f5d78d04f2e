package com.samsung.android.sdk.ssf.contact.io;

/**
 * it defines the email details
 */
public class EmailInfo {

    protected String ADDRESS;

    protected String LABEL;

    protected String TYPE;

    /**
     * Constructs EmailInfo
     * 
     * @param type String
     * @param address String
     */
    public EmailInfo(String type, String address) {

        this.TYPE = type;
        this.ADDRESS = address;
    }

    /**
     * This returns type of email address
     * 
     * @return String
     */
    public String getType() {
        return TYPE;
    }

    /**
     * This sets type of email address
     * 
     * @param type String to be set
     */
    public void setType(String type) {
        this.TYPE = type;
    }

    /**
     * This returns the email address
     * 
     * @return String
     */
    public String getAddress() {
        return ADDRESS;
    }

    /**
     * This sets email address
     * 
     * @param address String to be set
     */
    public void setAddress(String address) {
        this.ADDRESS = address;
    }

    /**
     * This returns label associated with email address
     * 
     * @return String
     */
    public String getLabel() {
        return LABEL;
    }

    /**
     * This sets label of email address
     * 
     * @param label String to be set
     */
    public void setLabel(String label) {
        this.LABEL = label;
    }

}
