/*
 * Holds one media message: an int type, text, a list of MessageMedia.FileContent, shop content
 * ids, a url and a position as latitude and longitude strings. The constructor stores each
 * argument as given, and each getter returns the stored reference, so the lists are shared with
 * whoever built the object.
 */
package com.samsung.android.sdk.ssf.message.io;

import java.util.ArrayList;

public class MediaMessage {

    /**
     * Plain int, and nothing here maps it to MessageInfo.Type or to any other enum.
     */
    private int                       type;

    private String                    message;

    private ArrayList<MessageMedia.FileContent>    fileContents;

    private ArrayList<String>         shopContentIds;

    private String                    url;

    /**
     * Latitude and longitude are kept as strings, with no parsing or range check.
     */
    private String                    latitude;

    private String                    longitude;

    public MediaMessage(int type, String message, ArrayList<MessageMedia.FileContent> fileContents,
            ArrayList<String> shopContentIds, String url,
            String latitude, String longitude) {
        this.type = type;
        this.message = message;
        this.fileContents = fileContents;
        this.shopContentIds = shopContentIds;
        this.url = url;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<MessageMedia.FileContent> getFileContents() {
        return fileContents;
    }

    public ArrayList<String> getShopContentIds() {
        return shopContentIds;
    }

    public String getUrl() {
        return url;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

}
