package com.samsung.android.sdk.ssf.contact.io;

import com.samsung.android.sdk.ssf.BaseResponse;

import java.util.ArrayList;

/**
 * It takes the values for the Presence server to return the user's Presence.
 * 
 */
public class GetPresenceResponseInfo extends BaseResponse {

    public ArrayList<PresenceList> prscList = new ArrayList<PresenceList>();

}
