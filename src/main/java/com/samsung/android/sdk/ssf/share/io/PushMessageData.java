/*
 * Pairs a message string with its sender string, both public and null by default.
 */
package com.samsung.android.sdk.ssf.share.io;

public class PushMessageData
{
    public String message;
    
    public String sender;
}
