package com.samsung.android.app.simplesharing.linksharing.util;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.samsung.android.app.simplesharing.linksharing.SimpleShareApplication;
import com.samsung.android.app.simplesharing.linksharing.common.dto.contact.ProfileData;
import com.samsung.android.app.simplesharing.linksharing.common.util.MediaContract;

/** The contact behind an item's recipient_ids (ids of the share store's address table). */
public class ContactLoader {

    /**
     * The contact with the first recipient's number (name, photo); a number not in the contacts
     * gives a profile named by the number; no recipient gives fallback.
     */
    public static ProfileData loadProfile(String recipientIds, ProfileData fallback) {
        String number = null;
        if (!TextUtils.isEmpty(recipientIds)) {
            Uri address = Uri.withAppendedPath(MediaContract.MediaFilesContract.CONTENT_URI.buildUpon().path("address").build(),
                    recipientIds.split(";")[0]);
            try (Cursor cursor = SimpleShareApplication.getAppContext().getContentResolver().query(address,
                    new String[] {"address"}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    number = cursor.getString(0);
                }
            }
        }
        if (TextUtils.isEmpty(number)) {
            return fallback;
        }
        return loadNumber(number);
    }

    /** The contact with this number (name, photo); a number not in the contacts names the profile. */
    public static ProfileData loadNumber(String number) {
        ProfileData.Builder builder = new ProfileData.Builder().setNumber(number).setDisplayName(number);
        Uri lookup = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        try (Cursor cursor = SimpleShareApplication.getAppContext().getContentResolver().query(lookup,
                new String[] {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME,
                        ContactsContract.PhoneLookup.PHOTO_THUMBNAIL_URI}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                builder.setContactId(cursor.getString(0)).setDisplayName(cursor.getString(1))
                        .setThumbnailUri(cursor.getString(2));
            }
        } catch (RuntimeException e) {
            // no contacts provider: the number stands for the contact
        }
        return builder.setValid(true).build();
    }
}
