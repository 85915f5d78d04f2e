/*
 * Plain holder of a type string, a user id and two string payloads, all public.
 */
package com.samsung.android.sdk.ssf.message.io;

public class NotiMessage {

    public String type;

    public long   userId;

    public String data1;

    public String data2;

}
