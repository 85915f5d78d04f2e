/*
 * Extends ContentBase with a cloud state, a cloud hash, a cloud server id and a dummy-file flag.
 * When built from a cursor, the cloud state is read from is_cloud for shared-content cursors or
 * fixed at 1 otherwise. It is then passed as the row type to loadFromCursor, so the values 1, 2
 * and 3 pick media, cloud-only and cloud-shared loading. In parcel form, the ContentBase fields
 * come first, followed by these four.
 */
package com.samsung.android.app.simplesharing.linksharing.content;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class ContentData extends ContentBase implements Parcelable, java.io.Serializable {
	private int mCloudState;
	/**
	 * "0" marks an unset value: both setters map null or empty input to "0", and hasCloudIds tests
	 * for it.
	 */
	private String mCloudHash = "0";
	private String mCloudServerId = "0";
	private boolean mIsDummyFileCreated = false;

	public ContentData() {
	}

	public ContentData(Cursor cursor, boolean sharedContentCursor) {
		if (sharedContentCursor) {
			mCloudState = cursor.getInt(cursor.getColumnIndex("is_cloud"));
		} else {
			// Cursors that are not shared-content cursors are loaded as plain media rows, i.e. row
			// type 1.
			mCloudState = 1;
		}
		loadFromCursor(cursor, mCloudState, sharedContentCursor);
	}

	public ContentData(Parcel in) {
		readFromParcel(in);
	}

	public ContentData(String filePath, String fileName, String mimeType, long fileSize, String contentUri) {
		super(filePath, fileName, mimeType, fileSize, contentUri);
	}

	@Override
	public void readFromParcel(Parcel in) {
		// super must be read first so the field order matches writeToParcel.
		super.readFromParcel(in);
		mCloudState = in.readInt();
		mCloudHash = in.readString();
		mCloudServerId = in.readString();
		mIsDummyFileCreated = in.readByte() == 1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(mCloudState);
		dest.writeString(mCloudHash);
		dest.writeString(mCloudServerId);
		dest.writeByte((byte) (mIsDummyFileCreated ? 1 : 0));
	}

	@Override
	public String toString() {
		return "ContentData{" +
			"mIsCloud=" + mCloudState +
			", mCloudHash='" + mCloudHash + '\'' +
			", mCloudServerId='" + mCloudServerId + '\'' +
			", mIsDummyFileCreated=" + mIsDummyFileCreated + '}' +
			'\'' + super.toString();
	}

	/**
	 * 2 is the same value loadFromCursor treats as a cloud-only row.
	 */
	public boolean isCloudOnly() {
		return mCloudState == 2;
	}

	/**
	 * 3 matches the loadFromCursor row type that reads both media and cloud columns.
	 */
	public boolean isCloudShared() {
		return mCloudState == 3;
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

	/**
	 * True only when both the hash and the server id have been given non-empty values.
	 */
	public boolean hasCloudIds() {
		return !mCloudHash.equals("0") && !mCloudServerId.equals("0");
	}


	public static final Parcelable.Creator<ContentData> CREATOR = new Parcelable.Creator<ContentData> () {

		@Override
		public ContentData createFromParcel(Parcel in) {
			return createContent(in);
		}

		@Override
		public ContentData[] newArray(int size) {
			return createArray(size);
		}

		public ContentData[] createArray(int size){
			return new ContentData[size];
		}

		public ContentData createContent(Parcel in){
			return new ContentData(in);
		}
	};
}
