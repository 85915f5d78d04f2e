package com.samsung.android.app.simplesharing.linksharing.ui.history;

import android.net.Uri;

import java.util.ArrayList;

/** One shared (media box 2) or received (media box 1) item of the share store, with its files. */
public class HistoryItem {

    long mediaId;
    int mediaBox;
    long date;
    int status;
    int shareType;
    /** The people it was shared with (sent) or who shared it (received): names, else numbers. */
    final ArrayList<String> names = new ArrayList<>();
    final ArrayList<String> fileNames = new ArrayList<>();
    long size;
    int totalContentCount;
    long expireDate;
    /** Who the item came from (the addresses of its recipient_ids): names, else numbers, and their contact photos. */
    final ArrayList<String> senderNames = new ArrayList<>();
    final ArrayList<Uri> photoUris = new ArrayList<>();
    /** One flag a sender: the item came by link (share type other than 0), not to one person. */
    final ArrayList<Boolean> groupFlags = new ArrayList<>();

    public long getMediaId() {
        return mediaId;
    }

    public int getMediaBox() {
        return mediaBox;
    }

    public long getDate() {
        return date;
    }

    public int getStatus() {
        return status;
    }

    public int getShareType() {
        return shareType;
    }

    public int getFileCount() {
        return fileNames.size();
    }

    public ArrayList<String> getNames() {
        return names;
    }

    public ArrayList<String> getFileNames() {
        return fileNames;
    }

    public long getSize() {
        return size;
    }

    public int getTotalContentCount() {
        return totalContentCount;
    }

    public long getExpireDate() {
        return expireDate;
    }

    public ArrayList<String> getSenderNameList() {
        return senderNames;
    }

    public ArrayList<Uri> getPhotoUriList() {
        return photoUris;
    }

    public ArrayList<Boolean> getGroupFlags() {
        return groupFlags;
    }

    /** Shared with several people. */
    public boolean isGroup() {
        return names.size() > 1;
    }
}
