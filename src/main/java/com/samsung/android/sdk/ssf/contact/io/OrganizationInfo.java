package com.samsung.android.sdk.ssf.contact.io;

/**
 * it defines the organization details
 * 
 */
public class OrganizationInfo {

    protected String com;

    protected String pst;

    protected String depart;

    /**
     * Constructs OrganizationInfo
     */
    public OrganizationInfo() {
        // Do Nothing
    }

    /**
     * Constructor
     * 
     * @param company name of the company
     * @param pst post name
     * @param depart department name
     */
    public OrganizationInfo(String company, String pst, String depart) {

        this.com = company;
        this.pst = pst;
        this.depart = depart;
    }

    /**
     * gets the company name
     * 
     * @return String
     */
    public String getCompany() {
        return com;
    }

    /**
     * sets the company name
     * 
     * @param company String to be set
     */
    public void setCompany(String company) {
        this.com = company;
    }

    /**
     * get the post name
     * 
     * @return String
     */
    public String getPosition() {
        return pst;
    }

    /**
     * sets the post name
     * 
     * @param pst String to be set
     */
    public void setPosition(String pst) {
        this.pst = pst;
    }

    /**
     * get department name
     * 
     * @return String
     */
    public String getDepartment() {
        return depart;
    }

    /**
     * sets department name
     * 
     * @param department String to be set
     */
    public void setDepartment(String department) {
        this.depart = department;
    }
}
