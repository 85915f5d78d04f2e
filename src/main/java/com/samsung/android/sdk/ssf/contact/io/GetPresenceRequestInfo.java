package com.samsung.android.sdk.ssf.contact.io;

import java.util.ArrayList;

/**
 * It takes the values for the Presence server to return the user's Presence.
 * 
 */
public class GetPresenceRequestInfo {

    public ArrayList<String> duidList;

}
