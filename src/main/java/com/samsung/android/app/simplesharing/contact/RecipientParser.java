package com.samsung.android.app.simplesharing.contact;

import android.text.TextUtils;

import com.samsung.android.app.simplesharing.linksharing.common.dto.contact.ProfileData;
import com.samsung.android.app.simplesharing.linksharing.util.ContactLoader;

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
            recipients.add(ContactLoader.loadNumber(number));
        }
        return recipients;
    }
}
