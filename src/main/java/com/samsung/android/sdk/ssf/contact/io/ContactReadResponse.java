package com.samsung.android.sdk.ssf.contact.io;

import com.samsung.android.sdk.ssf.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * It takes the values for the Contact details to returns the contacts of User.
 */
public class ContactReadResponse extends BaseResponse {

    protected List<ContactResponse> cts = new ArrayList<ContactResponse>();

    protected Long tt;

    /**
     * Gets the latest updated timestamp of contact list.
     * 
     * @return latest updated timestamp of contact list.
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
