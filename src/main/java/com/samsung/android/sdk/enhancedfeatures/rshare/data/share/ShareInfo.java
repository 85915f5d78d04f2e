/*
 * Holds one share's fields as given to the constructor, with getters only; RshareManager reads the
 * token and the contents, wrapping each ShareContent for its callback.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.data.share;

import com.samsung.android.sdk.enhancedfeatures.rshare.data.share.content.ShareContent;

import java.util.ArrayList;
import java.util.List;

/**
 * A shared item as the sharing server tells it: its contents token, expiry, link, sender, share
 * type and files.
 */
public class ShareInfo {

    /**
     * RshareManager reports -41 to its callback when this is null, even if files were listed.
     */
    private final String token;
    private final long expireDate;
    private final String shareCodeUrl;
    /**
     * Stored as given and not compared with the size of contents.
     */
    private final int totalContentCount;
    private final int shareType;
    private final String app;
    private final String mediaDataStr;
    private final String senderNumber;
    private final List<ShareContent> contents;

    public ShareInfo(String token, long expireDate, String shareCodeUrl, int totalContentCount, int shareType,
                     String app, String mediaDataStr, String senderNumber, List<ShareContent> contents) {
        this.token = token;
        this.expireDate = expireDate;
        this.shareCodeUrl = shareCodeUrl;
        this.totalContentCount = totalContentCount;
        this.shareType = shareType;
        this.app = app;
        this.mediaDataStr = mediaDataStr;
        this.senderNumber = senderNumber;
        // A null list becomes an empty one, so getContents never returns null and RshareManager
        // can loop over it without a check; a list that is passed in is kept as that same object,
        // not copied.
        this.contents = contents == null ? new ArrayList<ShareContent>() : contents;
    }

    public String getToken() {
        return token;
    }

    public long getExpireDate() {
        return expireDate;
    }

    public String getShareCodeUrl() {
        return shareCodeUrl;
    }

    public int getTotalContentCount() {
        return totalContentCount;
    }

    public int getShareType() {
        return shareType;
    }

    public String getApp() {
        return app;
    }

    public String getMediaDataStr() {
        return mediaDataStr;
    }

    public String getSenderNumber() {
        return senderNumber;
    }

    public List<ShareContent> getContents() {
        return contents;
    }
}
