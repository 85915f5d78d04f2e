package com.samsung.android.sdk.ssf.contact.io;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds privacy level request info which sets the privacy level of the user's
 * contacts such as Private, Favorites, public with limited etc.
 */
public class PrivacyRequestInfo {

    protected String lvl;

    protected List<ContactRequestInfo> cts = new ArrayList<ContactRequestInfo>();

    /**
     * Constructs PrivacyRequestInfo by privacy level and list of contacts.
     * 
     * @param privacylevel String to be set.
     * @param contacts List of ContactRequestInfo.
     */
    public PrivacyRequestInfo(String privacylevel, ArrayList<ContactRequestInfo> contacts) {
        this.lvl = privacylevel;
        this.cts = contacts;
    }

    /**
     * Constructs PrivacyRequestInfo by privacy level.
     * 
     * @param privacylevel String to be set.
     */
    public PrivacyRequestInfo(String privacylevel) {
        this(privacylevel, null);
    }

    /**
     * This gets the privacy level of contacts
     * 
     * @return String
     */
    public String getLevel() {
        return lvl;
    }

    /**
     * This sets the privacy level of contact
     * 
     * @param lvl String to be set
     */
    public void setLevel(String lvl) {
        this.lvl = lvl;
    }

    /**
     * This sets the list of contacts
     * 
     * @param cts List of contacts to be set
     */
    public void setContacts(ArrayList<ContactRequestInfo> cts) {
        this.cts = cts;
    }

    @Override
    public String toString() {
        return "PrivacyRequestInfo [lvl=" + lvl + ", cts=" + cts + "]";
    }

}
