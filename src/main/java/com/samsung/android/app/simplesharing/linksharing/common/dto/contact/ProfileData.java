/*
 * Holds one contact profile as a Parcelable value, mostly produced by the nested Builder from the
 * contacts provider's profile data. In standalone mode, buildProfile reads profile data rows by
 * MIME type through parseCursor. Otherwise it queries a recent-share profile path and takes the
 * number from a device account. Each failed lookup in these paths yields a ProfileData with valid
 * false rather than null. writeToParcel and the Parcel constructor share one field order, which
 * must stay in step.
 */
package com.samsung.android.app.simplesharing.linksharing.common.dto.contact;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.util.CountryUtil;
import com.samsung.android.app.simplesharing.linksharing.common.util.FeatureFlags;

public class ProfileData implements Parcelable {

    private static final String TAG = ProfileData.class.getSimpleName();

    /**
     * Read by column name in buildMyProfile, so the order of these columns does not matter.
     */
    private static final String[] CONTACT_PROJECTION = new String[]{
            "contact_id",
            "display_name",
            "number",
            "photo_thumb_uri"};

    /**
     * parseCursor reads this projection by position: 0 is the name (data1), 1 contact_id, 2
     * lookup, 3 the number (data1 again), 4 the normalized number (data4), 5 the thumbnail and 6
     * the MIME type. Reordering these columns silently changes which value lands in which field.
     */
    private static final String[] DATA_PROJECTION = new String[]{
            "data1",
            "contact_id",
            "lookup",
            "data1",
            "data4",
            "photo_thumb_uri",
            "mimetype"
    };

    /**
     * Passed as the selection arguments for the three placeholders of "mimetype=? OR mimetype=? OR
     * mimetype=?", so it must keep exactly three entries.
     */
    private static final String[] MIME_TYPES = {"vnd.android.cursor.item/name",
            "vnd.android.cursor.item/phone_v2", "vnd.android.cursor.item/photo"};

    /**
     * The profile URI with "contacts/recent_share_contacts" appended, queried only by
     * buildMyProfile.
     */
    private static final Uri PROFILE_DATA_URI = Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI,
            "contacts/recent_share_contacts").buildUpon().build();

    private long id;
    private String contactId;
    private String typeCode;
    private long timestamp;
    private String displayName;
    private Uri contactUri;
    private String lookupKey;
    private String number;
    private String normalizedNumber;
    private Uri thumbnailUri;
    private int flags;
    private boolean valid;
    private String accountName;

    /**
     * Copies every Builder field unchanged, except that Builder.photoUri ends up in contactUri.
     */
    private ProfileData(Builder builder) {
        this.id = builder.id;
        this.contactId = builder.contactId;
        this.typeCode = builder.typeCode;
        this.timestamp = builder.timestamp;
        this.displayName = builder.displayName;
        this.contactUri = builder.photoUri;
        this.lookupKey = builder.lookupKey;
        this.number = builder.number;
        this.normalizedNumber = builder.normalizedNumber;
        this.thumbnailUri = builder.thumbnailUri;
        this.flags = builder.flags;
        this.valid = builder.valid;
        this.accountName = builder.accountName;
    }

    /**
     * Uses -1 in id, timestamp and flags, plus valid false, as the "empty" markers, and the
     * invalid results of the Builder start from this.
     */
    public ProfileData() {
        this.id = -1L;
        this.contactId = null;
        this.typeCode = null;
        this.timestamp = -1L;
        this.displayName = null;
        this.contactUri = null;
        this.lookupKey = null;
        this.number = null;
        this.normalizedNumber = null;
        this.thumbnailUri = null;
        this.flags = -1;
        this.valid = false;
        this.accountName = null;
    }

    /**
     * Must read the fields in exactly the order writeToParcel writes them. valid comes back from
     * an int, where 1 means true.
     */
    public ProfileData(Parcel parcel) {
        this.id = parcel.readLong();
        this.contactId = parcel.readString();
        this.typeCode = parcel.readString();
        this.timestamp = parcel.readLong();
        this.displayName = parcel.readString();
        this.contactUri = parcel.readParcelable(Uri.class.getClassLoader());
        this.lookupKey = parcel.readString();
        this.number = parcel.readString();
        this.normalizedNumber = parcel.readString();
        this.thumbnailUri = parcel.readParcelable(Uri.class.getClassLoader());
        this.flags = parcel.readInt();
        this.valid = parcel.readInt() == 1;
        this.accountName = parcel.readString();
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setLookupKey(String lookupKey) {
        this.lookupKey = lookupKey;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setNormalizedNumber(String normalizedNumber) {
        this.normalizedNumber = normalizedNumber;
    }

    public void setThumbnailUri(Uri thumbnailUri) {
        this.thumbnailUri = thumbnailUri;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public long getId() {
        return id;
    }

    public String getContactId() {
        return contactId;
    }

    public String getDisplayName() {
        // Falls back to the number when the name is null or empty. For example, a display name of
        // "" with number "555" returns "555".
        return TextUtils.isEmpty(displayName) ? number : displayName;
    }

    /** The phone number's type code. */
    public String getType() {
        return typeCode;
    }

    public String getLookupKey() {
        return lookupKey;
    }

    public String getNumber() {
        return number;
    }

    public String getNormalizedNumber() {
        return normalizedNumber;
    }

    public Uri getThumbnailUri() {
        return thumbnailUri;
    }

    public int getFlags() {
        return flags;
    }

    public String getAccountName() {
        return accountName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(contactId);
        dest.writeString(typeCode);
        dest.writeLong(timestamp);
        dest.writeString(displayName);
        dest.writeParcelable(contactUri, flags);
        dest.writeString(lookupKey);
        dest.writeString(number);
        dest.writeString(normalizedNumber);
        dest.writeParcelable(thumbnailUri, flags);
        dest.writeInt(this.flags);
        dest.writeInt(valid ? 1 : 0);
        dest.writeString(accountName);
    }

    public static final Parcelable.Creator<ProfileData> CREATOR = new Parcelable.Creator() {
        @Override
        public ProfileData createFromParcel(Parcel parcel) {
            return new ProfileData(parcel);
        }

        @Override
        public ProfileData[] newArray(int size) {
            return new ProfileData[size];
        }
    };

    /**
     * A fresh Builder leaves id, timestamp and flags at 0 and valid at false. Only reset() sets
     * the -1 markers the no-arg constructor uses. Setters return this for chaining, and the query
     * helpers below each return a freshly built ProfileData.
     */
    public static class Builder {

        private long id;
        private String contactId;
        private String typeCode;
        private long timestamp;
        private String displayName;
        private Uri photoUri;
        private String lookupKey;
        private String number;
        private String normalizedNumber;
        private Uri thumbnailUri;
        private int flags;
        private boolean valid;
        private String accountName;

        public Builder setId(long id) {
            this.id = id;
            return this;
        }

        public Builder setContactId(String contactId) {
            this.contactId = contactId;
            return this;
        }

        public Builder setTypeCode(String typeCode) {
            this.typeCode = typeCode;
            return this;
        }

        public Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public Builder setLookupKey(String lookupKey) {
            this.lookupKey = lookupKey;
            return this;
        }

        public Builder setNumber(String number) {
            this.number = number;
            return this;
        }

        public Builder setNormalizedNumber(String normalizedNumber) {
            this.normalizedNumber = normalizedNumber;
            return this;
        }

        /**
         * A null argument keeps whatever thumbnail was set before and only logs it.
         */
        public Builder setThumbnailUri(String thumbnailUri) {
            if (thumbnailUri != null) {
                this.thumbnailUri = Uri.parse(thumbnailUri);
            } else {
                Logger.debug("setThumbnailUri : thumbnailUri is NULL", TAG);
            }

            return this;
        }

        /**
         * Long.parseLong in thumbnailUriFromContactId throws NumberFormatException for a
         * non-numeric id.
         */
        public Builder setThumbnailUriByContactId(String contactId) {
            if (contactId != null) {
                this.thumbnailUri = thumbnailUriFromContactId(contactId);
            } else {
                Logger.debug("setThumbnailUriByContactId : contactId is NULL", TAG);
            }

            return this;
        }

        public Builder setValid(boolean valid) {
            this.valid = valid;
            return this;
        }

        public Builder setAccountName(String accountName) {
            this.accountName = accountName;
            return this;
        }

        public void reset() {
            this.id = -1L;
            this.contactId = null;
            this.typeCode = null;
            this.timestamp = -1L;
            this.displayName = null;
            this.photoUri = null;
            this.lookupKey = null;
            this.number = null;
            this.normalizedNumber = null;
            this.thumbnailUri = null;
            this.flags = -1;
            this.valid = false;
            this.accountName = null;
        }

        public ProfileData buildProfile(Context context, String contactNumber) {
            // Standalone mode reads the profile's own data rows, and any other mode uses the
            // recent-share query with the account name as the number.
            return FeatureFlags.isStandaloneMode() ? buildFromContactCursor(context, contactNumber) : buildMyProfile(context, contactNumber);
        }

        /**
         * Uses contactNumber as the single selection argument when it is non-empty. Otherwise it
         * uses the _ID of the first phone row in the profile data, or no argument when there is no
         * such row. Only the first row of the main query is used, and the result stays an invalid
         * ProfileData when the cursor is null, has no rows, or no account number exists.
         */
        public ProfileData buildMyProfile(Context context, String contactNumber) {
            ProfileData profileData = new ProfileData();
            String[] selectionArgs = null;

            if (!TextUtils.isEmpty(contactNumber)) {
                selectionArgs = new String[]{contactNumber};
            } else {
                Uri uri = ContactsContract.Profile.CONTENT_URI.buildUpon().appendPath("data").build();
                String[] projection = new String[]{Phone._ID};
                String selection = ContactsContract.Data.MIMETYPE + " = '" + Phone.CONTENT_ITEM_TYPE + "'";

                ContentResolver resolver = context.getContentResolver();
                // The cursor is closed on both the found and not-found paths, but a null cursor is
                // only logged.
                Cursor phoneIdCursor = resolver.query(uri, projection, selection, null, null);

                if (phoneIdCursor == null) {
                    Logger.debug("phoneIdCursor is null", TAG);
                } else {
                    if (phoneIdCursor.moveToFirst()) {
                        selectionArgs = new String[]{phoneIdCursor.getString(phoneIdCursor.getColumnIndex(Phone._ID))};
                    } else {
                        Logger.debug("phoneIdCursor is invalid", TAG);
                    }

                    phoneIdCursor.close();
                }
            }

            Cursor cursor = null;

            // An IllegalArgumentException from the provider is printed and leaves cursor null,
            // which falls into the error branch below.
            try {
                cursor = context.getContentResolver().query(PROFILE_DATA_URI, CONTACT_PROJECTION, null, selectionArgs, null, null);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }

            if (cursor == null) {
                Logger.error("buildProfileData : cursor == NULL, selectionArgs = [ " + (selectionArgs != null ? selectionArgs[0] : "null") + " ]", TAG);
            } else {
                if (cursor.moveToFirst()) {
                    String contactId = cursor.getString(cursor.getColumnIndex("contact_id"));
                    String displayName = cursor.getString(cursor.getColumnIndex("display_name"));
                    // the number is taken from the account name
                    String number = getCoreAppsAccountName(context);
                    String thumbnailUri = cursor.getString(cursor.getColumnIndex("photo_thumb_uri"));
                    String lookupKey = getProfileLookupKey(context);

                    Logger.info("getMyProfileData : contactId = " + contactId + ", name = " + displayName
                            + ", number = " + number + ", thumbnailUri = " + thumbnailUri, TAG);

                    if (TextUtils.isEmpty(number)) {
                        Logger.error("number.isEmpty()!", TAG);
                    } else {
                        // setAccountName and normalizeNumber both use this Builder's own
                        // accountName field. When that field is non-empty it is passed as the
                        // country code; otherwise the ISO from CountryUtil is used.
                        profileData = new Builder().setContactId(contactId)
                                .setDisplayName(displayName).setNumber(number).setThumbnailUri(thumbnailUri)
                                .setAccountName(accountName).setNormalizedNumber(normalizeNumber(context, number))
                                .setLookupKey(lookupKey).setTypeCode("536871207").setValid(true).build();
                    }
                }

                cursor.close();
            }

            return profileData;
        }

        /**
         * Returns the name of the first account of the "com.samsung.android.coreapps" type, in the
         * order AccountManager returns them, or null when there is none.
         */
        private String getCoreAppsAccountName(Context context) {
            String accountName = null;
            AccountManager accountManager = AccountManager.get(context);
            Account[] accountList = accountManager.getAccountsByType("com.samsung.android.coreapps");

            if (accountList.length > 0) {
                accountName = accountList[0].name;
            }

            return accountName;
        }

        /**
         * Asks for the profile's name, phone and photo rows, sorted with is_primary descending so
         * a primary phone row comes before the others. A null cursor gives an invalid ProfileData,
         * and a non-null one is closed after parsing.
         */
        public ProfileData buildFromContactCursor(Context context, String contactNumber) {
            Uri uri = Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, "data");
            Cursor cursor = null;

            try {
                cursor = context.getContentResolver().query(uri, DATA_PROJECTION, "mimetype=? OR mimetype=? OR mimetype=?",
                        ProfileData.MIME_TYPES, "is_primary DESC");
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            ProfileData profileData;

            if (cursor == null) {
                profileData = new ProfileData();
                profileData.setValid(false);
            } else {
                profileData = parseCursor(context, cursor);
                cursor.close();
            }

            return profileData;
        }

        /**
         * Reads the lookup key of the first profile data row. It returns "" rather than null when
         * the cursor is null or empty.
         */
        private String getProfileLookupKey(Context context) {
            Uri uri = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "profile/data");
            Cursor cursor = context.getContentResolver().query(uri, new String[] {"lookup"}, null, null, null);

            String lookupKey = "";

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Profile.LOOKUP_KEY));
                }

                cursor.close();
            }

            return lookupKey;
        }

        /**
         * Walks the rows with moveToNext from the cursor's current position and does not close the
         * cursor. A later name or photo row overwrites an earlier one, but only the first phone
         * row with data is kept. For example, rows name A, phone X, phone Y and photo P give name
         * A, number X and thumbnail P.
         */
        public ProfileData parseCursor(Context context, Cursor cursor) {
            String number = null;
            String name = null;
            String normalizedNumber = null;
            String thumbnailUri = null;
            String lookupKey = null;
            String id = null;
            ProfileData profileData;

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String mimeType = cursor.getString(6);

                    if (mimeType.equals("vnd.android.cursor.item/name")) {
                        name = cursor.getString(0);
                    } else if (mimeType.equals("vnd.android.cursor.item/phone_v2") && TextUtils.isEmpty(number)) {
                        id = cursor.getString(1);
                        number = cursor.getString(3);
                        normalizedNumber = cursor.getString(4);
                        lookupKey = cursor.getString(2);
                    } else if (mimeType.equals("vnd.android.cursor.item/photo")) {
                        thumbnailUri = cursor.getString(5);
                    }
                }
            }

            // A profile without a number is never valid, whatever name or photo rows were found.
            if (TextUtils.isEmpty(number)) {
                Logger.error("number.isEmpty()!", TAG);
                profileData = null;
            } else {
                profileData = new Builder().setContactId(id).setDisplayName(name)
                        .setNumber(number).setThumbnailUri(thumbnailUri)
                        .setNormalizedNumber(normalizedNumber)
                        .setLookupKey(lookupKey)
                        .setTypeCode("536871207")
                        .setValid(true).build();
            }

            if (profileData == null) {
                profileData = new ProfileData();
                profileData.setValid(false);
            }

            return profileData;
        }

        public ProfileData build() {
            return new ProfileData(this);
        }

        public static Uri thumbnailUriFromContactId(String contactId) {
            long id = Long.parseLong(contactId);
            Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
            return Uri.withAppendedPath(contactUri, "photo");
        }

        private String normalizeNumber(Context context, String primeryData) {
            // A non-empty accountName takes precedence over the device's country ISO as the region
            // for formatting.
            String countryIso = TextUtils.isEmpty(accountName) ? CountryUtil.getCountryIso(context) : accountName;
            return formatNumberToE164(primeryData, countryIso);
        }

        private String formatNumberToE164(String phoneNumber, String countryCodeDefault) {
            // With an empty region the number comes back unformatted. Otherwise it comes from
            // PhoneNumberUtils.formatNumberToE164, which returns null for a number it cannot
            // format.
            return !TextUtils.isEmpty(countryCodeDefault) ? PhoneNumberUtils.formatNumberToE164(phoneNumber, countryCodeDefault) : phoneNumber;
        }
    }
}
