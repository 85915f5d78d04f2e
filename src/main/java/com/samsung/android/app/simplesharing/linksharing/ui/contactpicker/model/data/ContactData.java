/*
 * Holds one contact entry for the picker and carries it across process boundaries as a Parcelable.
 * The private Parcel constructor and writeToParcel handle the fields in the same order. The photo
 * URI is preceded by a presence byte so that null survives the round trip. copyFrom overwrites
 * every field from another entry. merge folds a second entry's number, name and label into this
 * one as comma-separated text. setNumber also derives the normalized number, which has no setter
 * of its own.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.contactpicker.model.data;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

public class ContactData implements Parcelable {
    /**
     * Android builds instances through this field, and it delegates to the private Parcel
     * constructor.
     */
    public static final Creator<ContactData> CREATOR = new Creator<ContactData>() {
        public ContactData createFromParcel(Parcel in) {
            return new ContactData(in);
        }

        public ContactData[] newArray(int size) {
            return new ContactData[size];
        }
    };
    private boolean selected;
    private String id;
    private String name;
    private String firstName;
    private String lastName;
    private String email;
    private String organization;
    private Uri photoUri;
    private String number;
    private String normalizedNumber;
    private String label;
    private boolean favorite;
    private String lookupKey;
    private String accountType;
    private boolean primary;

    public ContactData() {
    }

    /**
     * The read order must match writeToParcel exactly; a field added to one must be added to the
     * other at the same position.
     */
    private ContactData(final Parcel in) {
        id = in.readString();
        // Booleans travel as a byte, and only 1 reads as true.
        selected = in.readByte() == 1;

        name = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        email = in.readString();

        organization = in.readString();
        // The URI string follows only when the flag is 1, so a missing photo comes back as null.
        if (in.readByte() == 1) {
            photoUri = Uri.parse(in.readString());
        }

        number = in.readString();
        normalizedNumber = in.readString();
        label = in.readString();
        favorite = in.readByte() == 1;
        lookupKey = in.readString();
        accountType = in.readString();
        primary = in.readByte() == 1;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, final int flags) {
        dest.writeString(id);
        dest.writeByte((byte) (selected ? 1 : 0));

        dest.writeString(name);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(email);

        dest.writeString(organization);

        // The flag is written first so the reader knows whether a string follows.
        dest.writeByte((byte) (photoUri != null ? 1 : 0));
        if (photoUri != null) {
            dest.writeString(photoUri.toString());
        }

        dest.writeString(number);
        dest.writeString(normalizedNumber);

        dest.writeString(label);
        dest.writeByte((byte) (favorite ? 1 : 0));
        dest.writeString(lookupKey);
        dest.writeString(accountType);
        dest.writeByte((byte) (primary ? 1 : 0));
    }

    /**
     * A field-by-field copy; the photoUri reference is shared with the source, not duplicated.
     */
    public void copyFrom(ContactData contactData) {
        id = contactData.id;
        selected = contactData.selected;
        name = contactData.name;
        firstName = contactData.firstName;
        lastName = contactData.lastName;
        email = contactData.email;
        organization = contactData.organization;
        photoUri = contactData.photoUri;
        number = contactData.number;
        normalizedNumber = contactData.normalizedNumber;
        label = contactData.label;
        favorite = contactData.favorite;
        lookupKey = contactData.lookupKey;
        accountType = contactData.accountType;
        primary = contactData.primary;
    }

    public void merge(ContactData contactData) {
        // Numbers "123" and "456" become "123, 456"; name, label and normalized number are joined
        // the same way.
        number += ", " + contactData.number;
        normalizedNumber += ", " + contactData.normalizedNumber;
        name += ", " + contactData.name;
        label += ", " + contactData.label;

        // The lookup key and account type move together, so the account type always comes from the
        // same entry as the key, even when it is empty.
        if (!TextUtils.isEmpty(contactData.lookupKey)) {
            lookupKey = contactData.lookupKey;
            accountType = contactData.accountType;
        }
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return this.email;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getOrganization() {
        return this.organization;
    }

    public void setPhotoUri(Uri photoUri) {
        this.photoUri = photoUri;
    }

    public Uri getPhotoUri() {
        return this.photoUri;
    }

    public void setNumber(String number) {
        this.number = number;
        // Keeps the two fields in step; normalizeNumber drops formatting, so "12-34 56" is stored
        // as "123456".
        this.normalizedNumber = PhoneNumberUtils.normalizeNumber(number);
    }

    public String getNumber() {
        return this.number;
    }

    public String getNormalizedNumber() {
        return this.normalizedNumber;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return this.label;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setLookupKey(String lookupKey) {
        this.lookupKey = lookupKey;
    }

    public String getLookupKey() {
        return this.lookupKey;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getAccountType() {
        return this.accountType;
    }

    /** A contact of the link-sharing service gets shares by push: no SMS is sent to it. */
    public boolean shouldHideSmsIcon() {
        // Comparing from the constant side means a null account type yields false.
        return "com.samsung.android.coreapps".equals(accountType);
    }

    public void setPrimary(int primary) {
        // Only the value 1 counts as primary; 0, 2 or any other value gives false.
        this.primary = primary == 1;
    }

    public boolean isPrimary() {
        return primary;
    }
}
