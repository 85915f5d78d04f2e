/*
 * Extends ContentBase with a location code, a cloud hash, a cloud server id and a dummy-file flag,
 * and carries these four through a Parcel after the base fields. The cursor constructor stores the
 * code in mIsCloud and passes it to loadFromCursorWithType, so 2 and 3 here name the same
 * cloud-only and synced cases as there.
 */
package com.samsung.android.app.simplesharing.linksharing.common.dto.content;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

public class ContentData extends ContentBase implements Parcelable, Serializable {
    /**
     * Holds the type code given to loadFromCursorWithType; it stays 0 unless set from a cursor or
     * parcel, and 0 matches neither isCloudOnly nor isCloudSynced.
     */
    private int mIsCloud;
    /**
     * "0" marks no value; the setters turn null or empty input into it, and
     * hasCloudHashAndServerId tests for it.
     */
    private String mCloudHash = "0";
    private String mCloudServerId = "0";

    private boolean mIsDummyFileCreated = false;

    public ContentData() {
    }

    public ContentData(String filePath, String fileName, String mimeType, long filesize, String contentUrl) {
        super(filePath, fileName, mimeType, filesize, contentUrl);
    }

    public ContentData(Parcel in) {
        readFromParcel(in);
    }

    public ContentData(Cursor cursor, boolean restoreAvailable) {
        // Without restore support every row is treated as local, code 1, and the id then comes
        // from MediaStore _ID.
        if (restoreAvailable) {
            mIsCloud = cursor.getInt(cursor.getColumnIndex("is_cloud"));
        } else {
            mIsCloud = 1;
        }
        loadFromCursorWithType(cursor, mIsCloud, restoreAvailable);
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        this.mIsCloud = in.readInt();
        this.mCloudHash = in.readString();
        this.mCloudServerId = in.readString();
        this.mIsDummyFileCreated = in.readByte() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(this.mIsCloud);
        dest.writeString(this.mCloudHash);
        dest.writeString(this.mCloudServerId);
        dest.writeByte((byte) (mIsDummyFileCreated ? 1 : 0));
    }

    public static final Creator<ContentData> CREATOR = new Creator<ContentData>() {
        @Override
        public ContentData createFromParcel(Parcel in) {
            return new ContentData(in);
        }

        @Override
        public ContentData[] newArray(int size) {
            return new ContentData[size];
        }
    };

    @Override
    public String toString() {
        return "ContentData{" +
                "mIsCloud=" + mIsCloud +
                ", mCloudHash='" + mCloudHash + '\'' +
                ", mCloudServerId='" + mCloudServerId + '\'' +
                ", mIsDummyFileCreated=" + mIsDummyFileCreated +
                '}' + '\'' +
                super.toString();
    }

    public boolean isCloudOnly() {
        return mIsCloud == 2;
    }

    public boolean isCloudSynced() {
        return mIsCloud == 3;
    }

    public void setCloudHash(String cloudHash) {
        mCloudHash = TextUtils.isEmpty(cloudHash) ? "0" : cloudHash;
    }

    public String getCloudHash() {
        return mCloudHash;
    }

    public void setCloudServerId(String cloudServerId) {
        mCloudServerId = TextUtils.isEmpty(cloudServerId) ? "0" : cloudServerId;
    }

    public String getCloudServerId() {
        return mCloudServerId;
    }

    public void setDummyFileCreated(boolean dummyFileCreated) {
        mIsDummyFileCreated = dummyFileCreated;
    }

    public boolean isDummyFileCreated() {
        return mIsDummyFileCreated;
    }

    public boolean hasCloudHashAndServerId() {
        // True only when both were set to non-empty values; for example hash "ab12" with server id
        // "0" gives false.
        return !mCloudHash.equals("0") && !mCloudServerId.equals("0");
    }

}
