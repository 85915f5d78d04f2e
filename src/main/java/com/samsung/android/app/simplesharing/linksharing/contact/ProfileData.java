/*
 * Holds the device owner's own contact profile (name, phone number, formatted number, lookup key,
 * thumbnail) as a Parcelable value and loads it from the contacts provider. ProfileBuilder picks
 * one of two loading paths from an application-wide flag. One path reads a recent-share profile
 * URI, using a lookup key or the first profile phone row id as its argument. The other scans the
 * profile's name, phone and photo data rows. Both paths build a valid instance only when they find
 * a phone number, and otherwise return a default instance whose valid flag is false; instances
 * travel between components through writeToParcel and the parcel constructor.
 */
package com.samsung.android.app.simplesharing.linksharing.contact;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Profile;
import android.text.TextUtils;

import com.samsung.android.app.simplesharing.linksharing.SimpleShareApplication;
import com.samsung.android.app.simplesharing.linksharing.common.AppLog;
import com.samsung.android.app.simplesharing.linksharing.util.ContactLoader;

public class ProfileData implements Parcelable {
    private static final String TAG = ProfileData.class.getSimpleName();

    /**
     * loadProfileByPhone reads these columns by name; "number" is a plain column name expected
     * from the recent-share URI rather than a contract constant.
     */
    private static final String[] CONTACT_PROJECTION = { ContactsContract.Data.CONTACT_ID,
            ContactsContract.Data.DISPLAY_NAME, "number", ContactsContract.Data.PHOTO_THUMBNAIL_URI };

    /**
     * readProfile reads these columns by position, so indexes 0 to 6 mean name, contact id, lookup
     * key, number, normalized number, thumbnail URI and MIME type; reordering this array breaks
     * that method.
     */
    private static final String[] RECENT_PROJECTION = { StructuredName.DISPLAY_NAME, Data.CONTACT_ID,
            Contacts.LOOKUP_KEY, Phone.NUMBER, Phone.NORMALIZED_NUMBER, Contacts.PHOTO_THUMBNAIL_URI,
            Data.MIMETYPE };

    /**
     * Selection arguments for the three MIME-type placeholders in loadRecentProfile; the count
     * must match the three "=?" terms.
     */
    private static final String[] MIME_TYPES = { StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE,
            Photo.CONTENT_ITEM_TYPE };

    /**
     * The profile contacts URI with recent_share_contacts appended; the rows it returns depend on
     * the contacts provider serving that path.
     */
    private static final Uri RECENT_URI = Profile.CONTENT_URI.buildUpon().appendPath("contacts").appendPath("recent_share_contacts").build();
    
    private long rowId;
    private String contactId;
    private String accountType;
    private long photoId;
    private String displayName;
    private Uri photoUri;
    private String lookupKey;
    private String phoneNumber;
    private String formattedNumber;
    private Uri thumbnailUri;
    private int phoneType;
    private boolean valid;

    /**
     * Only build() calls this, so a builder's unset fields arrive with Java defaults (0, null,
     * false) unless reset() ran first, whereas the public no-arg constructor uses -1 for ids and
     * phone type.
     */
    private ProfileData(ProfileBuilder builder) {
        this.rowId = builder.rowId;
        this.contactId = builder.contactId;
        this.accountType = builder.accountType;
        this.photoId = builder.photoId;
        this.displayName = builder.displayName;
        this.photoUri = builder.photoUri;
        this.lookupKey = builder.lookupKey;
        this.phoneNumber = builder.phoneNumber;
        this.formattedNumber = builder.formattedNumber;
        this.thumbnailUri = builder.thumbnailUri;
        this.phoneType = builder.phoneType;
        this.valid = builder.valid;
    }

    /**
     * The state every failed load hands back: -1 ids and phone type, null strings and URIs, and
     * valid false.
     */
    public ProfileData() {
        rowId = -1;
        contactId = null;
        accountType = null;
        photoId = -1;
        displayName = null;
        photoUri = null;
        lookupKey = null;
        phoneNumber = null;
        formattedNumber = null;
        thumbnailUri = null;
        phoneType = -1;
        valid = false;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving a field means
     * changing both methods together.
     */
    public ProfileData(Parcel src) {
        rowId = src.readLong();
        contactId = src.readString();
        accountType = src.readString();
        photoId = src.readLong();
        displayName = src.readString();
        photoUri = src.readParcelable(Uri.class.getClassLoader());
        lookupKey = src.readString();
        phoneNumber = src.readString();
        formattedNumber = src.readString();
        thumbnailUri = src.readParcelable(Uri.class.getClassLoader());
        phoneType = src.readInt();
        valid = src.readInt() == 1 ? true : false;
    }

    public long getRowId() {

        return rowId;
    }

    public String getContactId() {

        return contactId;
    }

    /**
     * Falls back to the phone number when the name is null or empty, so callers still get a label;
     * the result is null only when both are missing.
     */
    public String getDisplayName() {
        if (TextUtils.isEmpty(displayName)) {
            return phoneNumber;
        }
        return displayName;

    }

    public Uri getPhotoUri() {

        return photoUri;
    }

    public String getLookupKey() {

        return lookupKey;
    }

    public String getPhoneNumber() {

        return phoneNumber;
    }

    public String getFormattedNumber() {

        return formattedNumber;
    }

    public Uri getThumbnailUri() {

        return thumbnailUri;
    }

    public int getPhoneType() {

        return phoneType;
    }

    public boolean isValid() {

        return valid;
    }

    public void setContactId(String contactId) {

        this.contactId = contactId;
    }

    public void setAccountType(String accountType) {

        this.accountType = accountType;
    }

    public void setPhotoId(long photoId) {

        this.photoId = photoId;
    }

    public void setDisplayName(String displayName) {

        this.displayName = displayName;
    }

    public void setLookupKey(String lookupKey) {

        this.lookupKey = lookupKey;
    }

    public void setPhoneNumber(String phoneNumber) {

        this.phoneNumber = phoneNumber;
    }

    public void setFormattedNumber(String formattedNumber) {

        this.formattedNumber = formattedNumber;
    }

    public void setThumbnailUri(Uri thumbnailUri) {

        this.thumbnailUri = thumbnailUri;
    }

    public void setValid(boolean valid) {

        this.valid = valid;
    }

    @Override
    public int describeContents() {

        return 0;
    }

    /**
     * The boolean is written as 1 or 0 and read back as a comparison with 1; writeParcelable
     * stores the two URIs, which may be null.
     */
    @Override
    public void writeToParcel(Parcel dst, int flags) {

        dst.writeLong(rowId);
        dst.writeString(contactId);
        dst.writeString(accountType);
        dst.writeLong(photoId);
        dst.writeString(displayName);
        dst.writeParcelable(photoUri, flags);
        dst.writeString(lookupKey);
        dst.writeString(phoneNumber);
        dst.writeString(formattedNumber);
        dst.writeParcelable(thumbnailUri, flags);
        dst.writeInt(phoneType);
        dst.writeInt(valid ? 1 : 0);

    }

    /**
     * The platform uses this creator to rebuild instances and typed arrays from a Parcel; both
     * callbacks delegate to helpers that call the parcel constructor or allocate an empty array.
     */
    public static final Parcelable.Creator<ProfileData> CREATOR =
    new Parcelable.Creator<ProfileData>() {
        @Override
        public ProfileData createFromParcel(Parcel source) {
            return newProfile(source);
        }

        @Override
        public ProfileData[] newArray(int size) {
            return newProfileArray(size);
        }

        public ProfileData newProfile(Parcel source) {
            return new ProfileData(source);
        }

        public ProfileData[] newProfileArray(int size) {
            return new ProfileData[size];
        }
    };

    /**
     * Works both as a builder and as a loader. Each load method assembles its result through a
     * fresh builder, so the builder it is called on keeps its own fields.
     */
    public static class ProfileBuilder {
        private long rowId;
        private String contactId;
        private String accountType;
        private long photoId;
        private String displayName;
        private Uri photoUri;
        private String lookupKey;
        private String phoneNumber;
        private String formattedNumber;
        private Uri thumbnailUri;

        private int phoneType;
        private boolean valid;

        public ProfileData.ProfileBuilder setRowId(long rowId) {

            this.rowId = rowId;
            return this;
        }

        public ProfileData.ProfileBuilder setContactId(String contactId) {

            this.contactId = contactId;
            return this;
        }

        public ProfileData.ProfileBuilder setAccountType(String accountType) {

            this.accountType = accountType;
            return this;
        }

        public ProfileData.ProfileBuilder setDisplayName(String displayName) {

            this.displayName = displayName;
            return this;
        }

        public ProfileData.ProfileBuilder setLookupKey(String lookupKey) {

            this.lookupKey = lookupKey;
            return this;
        }

        public ProfileData.ProfileBuilder setPhoneNumber(String phoneNumber) {

            this.phoneNumber = phoneNumber;
            return this;
        }

        public ProfileData.ProfileBuilder setFormattedNumber(String formattedNumber) {

            this.formattedNumber = formattedNumber;
            return this;
        }

        /**
         * A null string only logs and keeps any earlier thumbnail; any other string is parsed as
         * given, without validation.
         */
        public ProfileData.ProfileBuilder setThumbnailUriString(String thumbnailUri) {
            if (thumbnailUri != null) {
                this.thumbnailUri = Uri.parse(thumbnailUri);
            } else {
                AppLog.debug("setThumbnailUri : thumbnailUri is NULL", TAG);
            }
            return this;
        }

        /**
         * Replaces the thumbnail with the contact's photo directory URI; a non-numeric id makes
         * getContactPhotoUri throw NumberFormatException.
         */
        public ProfileBuilder setThumbnailUriByContactId(String contactId) {

            if (contactId != null) {
                this.thumbnailUri = getContactPhotoUri(contactId);
            } else {
                AppLog.debug("setThumbnailUriByContactId : contactId is NULL", TAG);
            }
            return this;
        }

        public ProfileData.ProfileBuilder setValid(boolean valid) {

            this.valid = valid;
            return this;
        }

        /**
         * Restores the same sentinels as the no-arg ProfileData constructor, so a reused builder
         * carries no fields over from the previous build.
         */
        public void reset() {

            rowId = -1;
            contactId = null;
            accountType = null;
            photoId = -1;
            displayName = null;
            photoUri = null;
            lookupKey = null;
            phoneNumber = null;
            formattedNumber = null;
            thumbnailUri = null;
            phoneType = -1;
            valid = false;
        }

        /**
         * The application-wide recent-share flag picks the path; when it is on, lookupKey is
         * passed to loadRecentProfile, which does not read it.
         */
        public ProfileData loadProfile(Context context, String lookupKey) {

            ProfileData profile = null;

            if (SimpleShareApplication.isRecentShareEnabled()) {
                profile = loadRecentProfile(context, lookupKey);
            } else {
                profile = loadProfileByPhone(context, lookupKey);
            }

            return profile;
        }

        /**
         * The result is valid only when the first queried row has a non-empty number; a null
         * cursor, no rows or an empty number all return the default invalid instance.
         */
        public ProfileData loadProfileByPhone(Context context, String lookupKey) {

            String[] selectionArgs = null;
            ProfileData profile = new ProfileData();

            if (!TextUtils.isEmpty(lookupKey)) {
                // if My lookupKey has been stored/passed we can use it to find the
                // number
                selectionArgs = new String[] { lookupKey };
            } else {
                // otherwise use the id of the first phone row in the profile data
                Uri phoneIdUri = Profile.CONTENT_URI.buildUpon().appendPath("data").build();
                String phoneIdProjection[] = { Data._ID };
                // The MIME type is written into the selection as a literal, so this query takes no
                // selection arguments.
                String phoneIdSelection = Phone.MIMETYPE + " = '" + Phone.CONTENT_ITEM_TYPE + "'";

                selectionArgs = null;
                Cursor phoneIdCursor = context.getContentResolver().query(phoneIdUri, phoneIdProjection,
                        phoneIdSelection, null, null);
                if (phoneIdCursor == null) {
                    AppLog.debug("phoneIdCursor is null", TAG);
                } else {
                    // Only the first phone data row's _ID is used; with no phone rows
                    // selectionArgs stays null, and the main query then runs without an argument.
                    if (phoneIdCursor.moveToFirst()) {
                        String phoneRawId = phoneIdCursor.getString(phoneIdCursor.getColumnIndex(Data._ID));
                        selectionArgs = new String[] { phoneRawId };
                    } else {
                        AppLog.debug("phoneIdCursor is invalid", TAG);
                    }
                    phoneIdCursor.close();
                }
            }

            Cursor cursor = null;
            try {
                // selectionArgs is passed with a null selection, so the provider behind RECENT_URI
                // decides how the single argument is applied; an IllegalArgumentException leaves
                // cursor null, which the check below handles.
                cursor = context.getContentResolver().query(RECENT_URI, CONTACT_PROJECTION, null,
                        selectionArgs, null, null);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            if (cursor == null) {
                AppLog.info("buildProfileData : cursor == NULL, selectionArgs = [ "
                        + (selectionArgs != null ? selectionArgs[0] : "null") + " ]", TAG);
                return profile;
            }

            // Only the first row is read, and any later rows are ignored.
            if (cursor.moveToFirst()) {
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                String name = cursor
                        .getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                String number = cursor.getString(cursor.getColumnIndex("number"));
                String thumbnailUri = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Data.PHOTO_THUMBNAIL_URI));
                // The stored lookup key comes from the profile's own first data row, not from the
                // lookupKey argument, which served only as a query argument.
                String myLookupKey = getMyLookupKey(context);
                AppLog.verbose("getMyProfileData : contactId = " + contactId + ", " + "name = " + name + ", number = "
                        + number + ", thumbnailUri = " + thumbnailUri, TAG);
                if (TextUtils.isEmpty(number)) {
                    AppLog.info("number.isEmpty()!", TAG);
                } else {
                    ProfileData.ProfileBuilder profileBuilder = new ProfileData.ProfileBuilder();
                    // The formatted number here comes from ContactLoader.formatNumber, unlike
                    // readProfile, which stores the provider's normalized number; the account type
                    // is a fixed value on both paths.
                    profileBuilder.setContactId(contactId).setDisplayName(name).setPhoneNumber(number)
                            .setThumbnailUriString(thumbnailUri)
                            .setFormattedNumber(ContactLoader.formatNumber(context, number))
                            .setLookupKey(myLookupKey).setAccountType("536871207")
                            .setValid(true);
                    profile = profileBuilder.build();
                }
            }
            // Reached on both the empty and the filled branch, so the cursor is always closed; the
            // early return above happens only when no cursor exists.
            cursor.close();

            return profile;
        }

        /**
         * Reads the name, phone and photo rows of the profile's data directory. It returns an
         * invalid default when the query gives no cursor, and otherwise whatever readProfile
         * builds; the cursor is closed after reading.
         */
        public ProfileData loadRecentProfile(Context context, String lookupKey) {

            ProfileData profile = null;

            Uri recentProfileUri = Uri.withAppendedPath(Profile.CONTENT_URI, Contacts.Data.CONTENT_DIRECTORY);

            Cursor cursor = null;
            try {
                // Sorting by IS_PRIMARY descending puts a primary phone row ahead of the other
                // phone rows, which matters because readProfile keeps the first non-empty number
                // it sees.
                cursor = context.getContentResolver().query(recentProfileUri, RECENT_PROJECTION,
                        Data.MIMETYPE + "=? OR " + Data.MIMETYPE + "=? OR " + Data.MIMETYPE + "=?", MIME_TYPES,
                        Phone.IS_PRIMARY + " DESC");
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            if (cursor == null) {
                profile = new ProfileData();
                profile.setValid(false);
            } else {
                profile = readProfile(context, cursor);
                cursor.close();
            }

            return profile;
        }

        /**
         * Returns the lookup key of the first profile data row, or the initial empty value when
         * there is no cursor or no row.
         */
        private String getMyLookupKey(Context context) {

            String[] projection = { Contacts.LOOKUP_KEY };
            String lookupKey = "";

            Uri uri = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "profile/data");
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(Contacts.LOOKUP_KEY);
                    lookupKey = cursor.getString(index);
                }
                cursor.close();
            }

            return lookupKey;
        }

        /**
         * Iterates with moveToNext from the cursor's current position, so a fresh cursor is read
         * from its first row, while a cursor that was already advanced skips the rows before it.
         * The result is never null: with no phone number it is an invalid default instance.
         */
        public ProfileData readProfile(Context context, Cursor cursor) {

            String displayName = null;
            String contactId = null;
            String phoneNumber = null, formattedNumber = null;
            String thumbnailUri = null;
            String lookupKey = null;

            if (cursor != null) {

                while (cursor.moveToNext()) {
                    String mineType = cursor.getString(6);
                    // Later name and photo rows overwrite earlier ones, but the phone branch runs
                    // only while phoneNumber is empty, so the first phone row with a non-empty
                    // number wins. Example: rows name "Ann", phone "555" (primary), phone "777",
                    // photo give number 555 and name Ann.
                    if (mineType.equals(StructuredName.CONTENT_ITEM_TYPE)) {
                        displayName = cursor.getString(0);
                    } else if (mineType.equals(Phone.CONTENT_ITEM_TYPE) && TextUtils.isEmpty(phoneNumber)) {
                        contactId = cursor.getString(1);
                        phoneNumber = cursor.getString(3);
                        // Index 4 is the normalized number, so formattedNumber here holds the
                        // provider's normalized form rather than a display format.
                        formattedNumber = cursor.getString(4);
                        // Contact id, both numbers and the lookup key all come from the same phone
                        // row, so they always describe one contact.
                        lookupKey = cursor.getString(2);
                    } else if (mineType.equals(Photo.CONTENT_ITEM_TYPE)) {
                        thumbnailUri = cursor.getString(5);
                    }
                }

            }

            ProfileData profile = null;
            // Without a phone number there is no usable profile, even if a name or photo row was
            // found.
            if (TextUtils.isEmpty(phoneNumber)) {
                AppLog.info("number.isEmpty()!", TAG);
                profile = null;
            } else {
                ProfileData.ProfileBuilder profileBuilder = new ProfileData.ProfileBuilder();
                profileBuilder.setContactId(contactId).setDisplayName(displayName).setPhoneNumber(phoneNumber)
                        .setThumbnailUriString(thumbnailUri).setFormattedNumber(formattedNumber)
                        .setLookupKey(lookupKey).setAccountType("536871207").setValid(true);
                profile = profileBuilder.build();
            }

            if (profile == null) {
                profile = new ProfileData();
                profile.setValid(false);
            }

            return profile;
        }

        public ProfileData build() {

            return new ProfileData(this);
        }

        public static Uri getContactPhotoUri(String contactId) {

            long id = Long.parseLong(contactId);
            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
            return Uri.withAppendedPath(uri, Contacts.Photo.CONTENT_DIRECTORY);
        }

    }
}
