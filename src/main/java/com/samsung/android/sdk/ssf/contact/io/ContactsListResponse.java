package com.samsung.android.sdk.ssf.contact.io;

import com.samsung.android.sdk.ssf.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * It holds the list of contacts and its timestamp returned in a response.
 * 
 */
public class ContactsListResponse extends BaseResponse {

    protected List<ContactResponse> cts = new ArrayList<ContactResponse>();

    protected Long tt;

    /**
     * Gets the last updated timestamp of contact list.
     * 
     * @return Last updated timestamp of contact list.
     */
    public Long getTimeStamp() {
        return tt;
    }

    /**
     * Gets the synced contact list.
     * 
     * @return List of contacts.
     */
    public List<ContactResponse> getContactsList() {
        return cts;
    }

}
