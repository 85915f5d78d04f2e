/*
 * Looks up recipients in the device's contacts provider and turns the matching rows into
 * ProfileData. getProfiles reads phone rows one id at a time. getProfileByNumber resolves a number
 * through the phone-lookup table, then picks the matching phone row of that contact.
 * getRecentGroups reads the share app's recent-contacts table and builds each group's profiles
 * through getProfileByNumber. Every contact row becomes a profile through profile(), which reads
 * columns by their position in PHONE_COLUMNS.
 */
package com.samsung.android.app.simplesharing.linksharing.common.dto.contact;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;

import java.util.ArrayList;

/**
 * Recipients from the device's contacts: by the ids of their phone data rows ("raw data ids",
 * what the contact picker returns), by phone number, and the groups of recent shares.
 */
public class ContactGroupProvider {

    private static final String TAG = "ContactGroupProvider";
    /**
     * profile() reads these by index (0 row id, 1 contact id, 2 name, 3 number, 4 normalized
     * number, 5 lookup key, 6 thumbnail), so any reorder or insertion here must be matched there.
     */
    private static final String[] PHONE_COLUMNS = {
            ContactsContract.CommonDataKinds.Phone._ID,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER,
            ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
            ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI};

    /** The profiles of the phone data rows with these ids; null when there are none. */
    public static ArrayList<ProfileData> getProfiles(Context context, String[] rawDataIds) {
        ArrayList<ProfileData> profiles = new ArrayList<>();
        for (String id : rawDataIds) {
            // Ids that are empty or not all digits are skipped without a query, so {"5", "", "x"}
            // makes only one query.
            if (TextUtils.isEmpty(id) || !TextUtils.isDigitsOnly(id)) {
                continue;
            }
            // One query per id, closed by try-with-resources; an id with no row adds nothing, so
            // the result can be shorter than the input while keeping its order.
            try (Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    PHONE_COLUMNS, ContactsContract.CommonDataKinds.Phone._ID + " = ?", new String[]{id}, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    profiles.add(profile(cursor));
                }
            } catch (RuntimeException e) {
                // A provider failure such as a SecurityException is logged and only that id is
                // skipped; the loop goes on with the rest.
                Logger.error("contact " + id + ": " + e, TAG);
            }
        }
        // An empty input, or one where no id matched, gives null rather than an empty list.
        return profiles.isEmpty() ? null : profiles;
    }

    /**
     * The cursor must come from a query with PHONE_COLUMNS; every profile built here is marked
     * valid.
     */
    private static ProfileData profile(Cursor cursor) {
        return new ProfileData.Builder()
                .setId(cursor.getLong(0))
                .setContactId(cursor.getString(1))
                .setDisplayName(cursor.getString(2))
                .setNumber(cursor.getString(3))
                .setNormalizedNumber(cursor.getString(4))
                .setLookupKey(cursor.getString(5))
                .setThumbnailUri(cursor.getString(6))
                .setValid(true)
                .build();
    }

    /** The profile of a phone number: the contact's, or one with the number alone. */
    public static ProfileData getProfileByNumber(Context context, String number) {
        // The number is encoded as a path segment, so characters such as '+' or '#' reach the
        // lookup intact.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup._ID},
                null, null, null)) {
            // A PhoneLookup row's _ID is the contact's id; only the first matching contact is
            // used, and all its phone rows are then read.
            if (cursor != null && cursor.moveToFirst()) {
                try (Cursor phone = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        PHONE_COLUMNS, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                        new String[]{cursor.getString(0)}, null)) {
                    if (phone != null && phone.moveToFirst()) {
                        do {
                            // PhoneNumberUtils.compare matches numbers written differently, so
                            // "010-1234-5678" equals "01012345678"; the first phone row that
                            // matches wins.
                            if (PhoneNumberUtils.compare(number, phone.getString(3))) {
                                return profile(phone);
                            }
                        } while (phone.moveToNext());
                        // When none of the contact's numbers compares equal, the cursor is rewound
                        // and the contact's first phone row is used.
                        phone.moveToFirst();
                        return profile(phone);
                    }
                }
            }
        } catch (RuntimeException e) {
            Logger.error("lookup of a number: " + e, TAG);
        }
        // Reached when no contact matches, the contact has no phone rows, or a query failed; the
        // number itself serves as the display name.
        return new ProfileData.Builder().setNumber(number).setDisplayName(number).setValid(true).build();
    }

    /** The first of an item's recipients (its to_list, numbers joined by ';'). */
    public static ProfileData getProfile(Context context, String recipients, int contactSource) {
        // Only the text before the first ';' is looked up: "a;b" gives "a", and a string without
        // ';' is used whole.
        String first = recipients.split(";")[0];
        return getProfileByNumber(context, first);
    }

    /** The raw data ids of the profiles. */
    public static ArrayList<String> toRawDataIds(ArrayList<ProfileData> profiles) {
        // Never null: a null or empty input gives an empty list, and each id is written as a
        // decimal string, the form getProfiles accepts.
        ArrayList<String> ids = new ArrayList<>();
        if (profiles != null) {
            for (ProfileData profile : profiles) {
                ids.add(String.valueOf(profile.getId()));
            }
        }
        return ids;
    }

    public static ArrayList<String> toRawIds(ArrayList<ProfileData> profiles) {
        return toRawDataIds(profiles);
    }

    /**
     * The recipient groups of recent shares, most frequent first; groupsOnly leaves out the shares
     * with one recipient.
     */
    public static ArrayList<ContactGroup> getRecentGroups(Context context, boolean groupsOnly) {
        // Rows come ordered by the frequency column and then the newest _id, and the list keeps
        // that order.
        ArrayList<ContactGroup> groups = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(
                Uri.parse("content://com.samsung.android.app.simplesharing/recent_share_contacts"),
                new String[]{"media_id", "phone_numbers", "group_image", "group_count"}, null, null,
                "frequnce DESC, _id DESC")) {
            // A null cursor ends the loop at once, so the result is then an empty list.
            while (cursor != null && cursor.moveToNext()) {
                // Column 3 is group_count; with groupsOnly, a group of 0 or 1 recipients is
                // skipped.
                if (groupsOnly && cursor.getInt(3) < 2) {
                    continue;
                }
                ArrayList<ProfileData> profiles = new ArrayList<>();
                // phone_numbers is a ';'-joined list; empty pieces, as from "a;;b" or a trailing
                // ';', are skipped, and each number costs up to two contact queries.
                for (String number : String.valueOf(cursor.getString(1)).split(";")) {
                    if (!TextUtils.isEmpty(number)) {
                        profiles.add(getProfileByNumber(context, number));
                    }
                }
                // A null blob leaves the group without an image, and decodeByteArray also gives
                // null for bytes it can't decode.
                byte[] image = cursor.getBlob(2);
                groups.add(new ContactGroup(cursor.getLong(0), profiles,
                        image == null ? null : BitmapFactory.decodeByteArray(image, 0, image.length)));
            }
        }
        return groups;
    }
}
