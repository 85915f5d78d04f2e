package com.samsung.android.app.simplesharing.contact;

import android.content.Context;

import com.samsung.android.app.simplesharing.linksharing.common.dto.contact.ProfileData;

/** Builds a contact's profile: with no number, the user's own (the device's profile). */
public class ProfileDataBuilder {

    public ProfileData build(Context context, String number) {
        return new ProfileData.Builder().buildProfile(context, number);
    }
}
