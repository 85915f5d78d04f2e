package com.samsung.android.sdk.ssf.contact.io;

/**
 * Holds the information to set the user's presence such as Auto or activity and
 * set the status message.
 */
public class PresenceRequestInfo {
    protected String prsc;

    protected String status;

    /**
     * Constructs PresenceRequestInfo
     * 
     * @param presence Presence of user
     */
    public PresenceRequestInfo(String presence) {
        this.prsc = presence;
    }

    /**
     * Constructs PresenceRequestInfo
     */
    public PresenceRequestInfo() {
        this.prsc = null;
        this.status = null;
    }

    /**
     * This sets the presence of user
     * 
     * @param presence String to be set
     */
    public void setPresence(String presence) {
        this.prsc = presence;
    }

    /**
     * This sets the status of user
     * 
     * @param status String to be set
     */
    public void setStatus(String status) {

        this.status = status;
    }

}
