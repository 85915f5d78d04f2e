package com.samsung.android.sdk.ssf.contact.io;

import com.samsung.android.sdk.ssf.BaseResponse;

import java.util.ArrayList;

/**
 * It takes the values for the Contact Search details to returns the count
 * and contacts of User.
 */
public class ContactSearchResponse extends BaseResponse {

    protected int result_count;

    protected ArrayList<ContactResponse> result;

    /**
     * This returns the number of contacts matching the given query
     * 
     * @return int Number of contacts matching the given query
     */
    public int getResult_count() {
        return result_count;
    }

    /**
     * This returns list of contacts matching the given query
     * 
     * @return ArrayList
     */
    public ArrayList<ContactResponse> getResult() {
        return result;
    }

}
