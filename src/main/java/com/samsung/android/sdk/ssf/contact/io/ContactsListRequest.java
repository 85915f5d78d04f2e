package com.samsung.android.sdk.ssf.contact.io;

import java.util.List;

/**
 * It holds the contact list details for a request.
 * 
 */
public class ContactsListRequest {

    protected List<ContactRequestInfo> cts;

    /**
     * constructs ContactsListRequest
     */
    public ContactsListRequest() {
        this(null);
    }

    /**
     * constructs ContactsListRequest
     * 
     * @param contacts list of ContactRequestInfo
     */
    public ContactsListRequest(List<ContactRequestInfo> contacts) {
        this.cts = contacts;
    }

    /**
     * sets list of contacts
     * 
     * @param contacts List<ContactRequestInfo>
     */
    public void setContactsList(List<ContactRequestInfo> contacts) {
        this.cts = contacts;
    }

}
