package com.samsung.android.sdk.ssf.account.io;

public class NoticeMessage {
    public String ti;        //title
    public String desc;     //text
    public String pkg;     //package name
    public String url;      //link url
    public int     ope;    //view type
    public String img;      //image link
    public String ext;      //Extra
}
