package com.samsung.android.sdk.ssf.contact.io;

/**
 * It sets the Presence details.
 * 
 */
public class PresenceBody {
    public String msg;

    public String val;

    public int expr_hh;

    public String id;
}
