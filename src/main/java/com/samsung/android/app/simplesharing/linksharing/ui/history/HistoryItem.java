package com.samsung.android.app.simplesharing.linksharing.ui.history;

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
}
