package com.samsung.android.sdk.ssf.contact.io;

import com.samsung.android.sdk.ssf.BaseResponse;

/**
 * Holds the response of privacy level such as private, Favorites, Public etc.
 */
public class PrivacyResponse extends BaseResponse {
    protected String lvl;

    @Override
    public String toString() {
        return "PrivacyResponse [lvl=" + lvl + "]";
    }

    /**
     * This gets the privacy level of contact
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

}
