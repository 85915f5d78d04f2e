package com.samsung.android.app.simplesharing.contact;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.samsung.android.app.simplesharing.linksharing.SimpleShareApplication;
import com.samsung.android.app.simplesharing.linksharing.common.dto.contact.ProfileData;

import java.util.ArrayList;

/** The people of an item's to_list (phone numbers separated by ';'), named from the contacts. */
public class RecipientParser {

    /** One profile per number; the user's own number (owner's) is left out. */
    public static ArrayList<ProfileData> parse(String toList, ProfileData owner) {
        ArrayList<ProfileData> recipients = new ArrayList<ProfileData>();
        for (String number : toList.split(";")) {
            if (TextUtils.isEmpty(number) || (owner != null && number.equals(owner.getNumber()))) {
                continue;
            }
            ProfileData.Builder builder = new ProfileData.Builder().setNumber(number).setDisplayName(number);
            Uri lookup = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            try (Cursor cursor = SimpleShareApplication.getAppContext().getContentResolver().query(lookup,
                    new String[] {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    builder.setContactId(cursor.getString(0)).setDisplayName(cursor.getString(1));
                }
            } catch (RuntimeException e) {
                // no contacts provider: the number stands for the person
            }
            recipients.add(builder.setValid(true).build());
        }
        return recipients;
    }
}
