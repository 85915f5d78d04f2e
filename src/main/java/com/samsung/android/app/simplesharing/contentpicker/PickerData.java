/*
 * Holds one picked file's Uri, names, MIME type, size, checked flag, key and artist, and carries
 * it across intents and saved state through Parcelable. writeToParcel and the Parcel constructor
 * must handle the fields in exactly the same order, because a parcel has no field names. The
 * checked flag travels as a byte.
 */
package com.samsung.android.app.simplesharing.contentpicker;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class PickerData implements Parcelable {
    
    protected Uri uri;
    protected String title;
    protected String filePath;
    protected String mimeType;
    protected long size;
    protected boolean checked;
    protected String key;
    protected String artist;
    /**
     * Intent and Bundle readers use this creator to rebuild instances.
     */
    public static final  Parcelable.Creator<PickerData> CREATOR = new PickerDataCreator();

    /**
     * Reads fields in the same order writeToParcel writes them; changing one order without the
     * other shifts every later field.
     */
    PickerData(Parcel parcel) {
        uri = Uri.parse(parcel.readString());
        title = parcel.readString();
        filePath = parcel.readString();
        mimeType = parcel.readString();
        size = parcel.readLong();
        checked = parcel.readByte() != 0;
        key = parcel.readString();
        artist = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // uri must be non-null here, because toString is called on it.
        parcel.writeString(uri.toString());
        parcel.writeString(title);
        parcel.writeString(filePath);
        parcel.writeString(mimeType);
        parcel.writeLong(size);
        // The boolean is stored as one byte, 1 for true and 0 for false, and read back as "not
        // zero".
        parcel.writeByte((byte) (this.checked ? 1 : 0));
        parcel.writeString(key);
        parcel.writeString(artist);
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public PickerData() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
