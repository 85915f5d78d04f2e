package com.samsung.android.app.simplesharing.linksharing.common.dto.contact;

import android.graphics.Bitmap;

import java.util.ArrayList;

/** The recipients an item was shared with, as one group (a row of the recent share contacts). */
public class ContactGroup {

    private final long mediaId;
    private final ArrayList<ProfileData> profiles;
    private final Bitmap groupImage;

    public ContactGroup(long mediaId, ArrayList<ProfileData> profiles, Bitmap groupImage) {
        this.mediaId = mediaId;
        this.profiles = profiles;
        this.groupImage = groupImage;
    }

    public long getMediaId() {
        return mediaId;
    }

    public ArrayList<ProfileData> getProfiles() {
        return profiles;
    }

    /** The group's stored picture, or null when there is none. */
    public Bitmap getGroupImage() {
        return groupImage;
    }
}
