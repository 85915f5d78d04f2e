package com.samsung.android.sdk.ssf.message.io;

public class ServiceServerError {
    
    /** The error code. */
    public long       rcode;
    
    /** The error message. */
    public String     rmsg;
}
