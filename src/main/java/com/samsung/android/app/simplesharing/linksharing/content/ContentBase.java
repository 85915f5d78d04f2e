/*
 * Holds the description of one shared file (name, path, content URI, MIME type, size, media and
 * cloud ids, cloud thumbnail path, a file-provider flag and a FileType) and carries it between
 * components as a Parcelable. Instances are filled in one of four ways: by the constructors, by
 * loadFromCursor for media or cloud query rows, by loadFileTableFields for rows whose columns use
 * their own names, or by copyFrom. writeToParcel and readFromParcel must keep the same field
 * order, and subclasses extend that order by calling super first and then appending their own
 * fields. The id fields use -1 for "not set", which hasContentId and hasCloudId test.
 */
package com.samsung.android.app.simplesharing.linksharing.content;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.samsung.android.app.simplesharing.linksharing.common.LinkSharingUris;

public class ContentBase implements Parcelable, java.io.Serializable{
	private String mFileName;
	private String mFilePath;
	private String mContentUrl;
	private String mMimeType;
	private long mFileSize;
	/**
	 * -1 is the "no id" sentinel checked by hasContentId and hasCloudId; the same value is used
	 * for mCloudId below.
	 */
	private int mContentId = -1;
	private int mCloudId = -1;
	private String mCloudThumbPath;
	private boolean mIsFileProviderUri;
	/**
	 * Stays ETC until a parcel, a shared-content cursor or a file-table row supplies a file type.
	 */
	private FileType mFileType = FileType.ETC;

	public ContentBase() {
	}

	protected ContentBase(Parcel in) {
		readFromParcel(in);
	}

	public ContentBase(String filePath, String fileName, String mimeType, long fileSize, String contentUri) {
		mFilePath = filePath;
		mMimeType = mimeType;
		mFileSize = fileSize;
		mFileName = fileName;
		mContentUrl = contentUri;
		// A null or empty path falls back to the content URI string, so getFilePath returns the
		// URI in that case.
		if (TextUtils.isEmpty(filePath)) {
			mFilePath = mContentUrl;
		}
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them, so any new field must be added
	 * at the same position in both methods. Subclasses read their own fields after this call.
	 */
	public void readFromParcel(Parcel in) {
		mFileName = in.readString();
		mFilePath = in.readString();
		mContentUrl = in.readString();
		mMimeType = in.readString();
		mFileSize = in.readLong();
		mContentId = in.readInt();
		mCloudId = in.readInt();
		mCloudThumbPath = in.readString();
		// The boolean travels as a single byte, with 1 meaning true.
		mIsFileProviderUri = in.readByte() == 1;
		// FileType travels as its int value and is rebuilt with FileType.fromValue.
		mFileType = FileType.fromValue(in.readInt());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mFileName);
		dest.writeString(mFilePath);
		dest.writeString(mContentUrl);
		dest.writeString(mMimeType);
		dest.writeLong(mFileSize);
		dest.writeInt(mContentId);
		dest.writeInt(mCloudId);
		dest.writeString(mCloudThumbPath);
		dest.writeByte((byte) (mIsFileProviderUri ? 1 : 0));
		dest.writeInt(mFileType.getValue());
	}

	public String getFileName() {
		return mFileName;
	}

	public void setFileName(String fileName) {
		mFileName = fileName;
	}

	public String getFilePath() {
		return mFilePath;
	}

	public void setFilePath(String filePath) {
		this.mFilePath = filePath;
	}

	public String getContentUrl() {
		return mContentUrl;
	}

	public void setContentUrl(String contentUrl) {
		this.mContentUrl = contentUrl;
	}

	public String getMimeType() {
		return mMimeType;
	}

	public void setMimeType(String mimeType) {
		this.mMimeType = mimeType;
	}

	public long getFileSize() {
		return mFileSize;
	}

	public void setFileSize(long size) {
		this.mFileSize = size;
	}

	public int getContentId() {
		return mContentId;
	}

	public void setContentId(int id) {
		this.mContentId = id;
	}

	public int getCloudId() {
		return mCloudId;
	}

	public void setCloudId(int cloudId) {
		this.mCloudId = cloudId;
	}

	public boolean hasCloudId() {
		return mCloudId != -1;
	}

	public boolean hasContentId() {
		return mContentId != -1;
	}

	public String getCloudThumbPath() {
		return mCloudThumbPath;
	}

	public void setCloudThumbPath(String cloudThumbPath) {
		mCloudThumbPath = cloudThumbPath;
	}

	public boolean isFileProviderUri() {
		return mIsFileProviderUri;
	}

	public void setFileProviderUri(boolean fileProviderUri) {
		mIsFileProviderUri = fileProviderUri;
	}

	public void setFileType(FileType fileType) {
		mFileType = fileType;
	}

	public FileType getFileType() {
		return mFileType;
	}

	/**
	 * type selects the row layout: 1 is a media store row, 2 is a cloud-only row keyed by
	 * cloud_id, and 3 is a media row that also carries cloud columns. Any other value loads
	 * nothing except possibly the file type. For shared-content cursors, type 1 takes its id from
	 * media_id instead of _ID, and the file type is read from sef_file_type.
	 */
	public void loadFromCursor(Cursor cursor, int type, boolean isSharedContentCursor) {
		switch (type) {
			case 1:
				mContentId = cursor.getInt(isSharedContentCursor ? cursor.getColumnIndex("media_id") : cursor.getColumnIndex(MediaStore.Video.Media._ID));
				loadMediaStoreFields(cursor);
				break;
			case 2:
				mContentId = cursor.getInt(cursor.getColumnIndex("cloud_id"));
				// A cloud-only row uses one id for both the content id and the cloud id, so
				// hasCloudId is true unless the column holds -1.
				mCloudId = mContentId;
				loadCloudFields(cursor);
				break;
			case 3:
				mContentId = cursor.getInt(cursor.getColumnIndex("media_id"));
				loadMediaStoreFields(cursor);
				// mMimeType is set by loadMediaStoreFields just above, so this check must stay
				// after that call. Only video rows take a cloud id here.
				if (mMimeType.startsWith("video")) {
					mCloudId = cursor.getInt(cursor.getColumnIndex("cloud_id"));
				}
				mCloudThumbPath = cursor.getString(cursor.getColumnIndex("cloud_thumb_path"));
				break;
		}
		if (isSharedContentCursor) {
			mFileType = FileType.fromValue(cursor.getInt(cursor.getColumnIndex("sef_file_type")));
		}

	}

	/**
	 * mContentId must already be set because the content URI is built by appending it; for
	 * example, id 42 on a video row gives the external video collection URI ending in /42. An
	 * empty MIME column falls back to ContentHelper.getMimeType of the path, and any type not
	 * starting with "video" uses the images collection.
	 */
	private void loadMediaStoreFields(Cursor cursor) {
		mFilePath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
		mMimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
		if (TextUtils.isEmpty(mMimeType)) {
			mMimeType = ContentHelper.getMimeType(mFilePath);
		}
		if (mMimeType.startsWith("video")) {
			mContentUrl = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(mContentId)).toString();
		} else {
			mContentUrl = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(mContentId)).toString();
		}
		mFileName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
		mFileSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
	}

	/**
	 * The URI is built from the row's _id column, not cloud_id, and is appended to the cloud video
	 * or cloud image URI according to the MIME prefix. The file path comes from the cached path
	 * column.
	 */
	private void loadCloudFields(Cursor cursor) {
		mMimeType = cursor.getString(cursor.getColumnIndex("mime_type"));
		String contentId = cursor.getString(cursor.getColumnIndex("_id"));
		if (mMimeType.startsWith("video")) {
			mContentUrl = Uri.withAppendedPath(LinkSharingUris.CLOUD_VIDEO_URI, contentId).toString();
		} else {
			mContentUrl = Uri.withAppendedPath(LinkSharingUris.CLOUD_IMAGE_URI, contentId).toString();
		}
		mFileName = cursor.getString(cursor.getColumnIndex("_display_name"));
		mFilePath = cursor.getString(cursor.getColumnIndex("cloud_cached_path"));
		mFileSize = cursor.getLong(cursor.getColumnIndex("cloud_size"));
		mCloudThumbPath = cursor.getString(cursor.getColumnIndex("cloud_thumb_path"));
	}

	/**
	 * thumbnail_uri becomes the content URL only when local_file is non-empty; otherwise
	 * mContentUrl keeps its previous value. The file-provider flag is then computed from whatever
	 * URL remains, and is left unchanged when that URL is empty.
	 */
	void loadFileTableFields(Cursor cursor) {
		mContentId = cursor.getInt(cursor.getColumnIndex("_id"));
		mFileName = cursor.getString(cursor.getColumnIndex("filename"));
		mFilePath = cursor.getString(cursor.getColumnIndex("local_file"));
		if (!TextUtils.isEmpty(mFilePath)) {
			mContentUrl = cursor.getString(cursor.getColumnIndex("thumbnail_uri"));
		}
		mFileSize = cursor.getLong(cursor.getColumnIndex("file_size"));
		mMimeType = cursor.getString(cursor.getColumnIndex("content_type"));
		mFileType = FileType.fromValue(cursor.getInt(cursor.getColumnIndex("file_type")));
		if(!TextUtils.isEmpty(mContentUrl)){
			mIsFileProviderUri = ContentFactory.isFileProviderUri(Uri.parse(mContentUrl));
		 }
		mCloudId = cursor.getInt(cursor.getColumnIndex("cloud_id"));
		mCloudThumbPath = cursor.getString(cursor.getColumnIndex("cloud_thumb_path"));
	}

	/**
	 * Copies all ten ContentBase fields from other through its getters. ContentItem uses this to
	 * build an item from an existing base.
	 */
	void copyFrom(ContentBase other){
		mContentId = other.getContentId();
		mFileName = other.getFileName();
		mFilePath = other.getFilePath();
		mContentUrl = other.getContentUrl();
		mFileSize = other.getFileSize();
		mMimeType = other.getMimeType();
		mIsFileProviderUri = other.isFileProviderUri();
		mCloudId = other.getCloudId();
		mCloudThumbPath = other.getCloudThumbPath();
		mFileType = other.getFileType();
	}


	@Override
	public String toString() {
		return "ContentBase{" +
			"mFileName='" + mFileName + '\'' +
			", mFilePath='" + mFilePath + '\'' +
			", mContentUrl='" + mContentUrl + '\'' +
			", mMimeType='" + mMimeType + '\'' +
			", mFileSize=" + mFileSize +
			", mContentId=" + mContentId +
			", mCloudId=" + mCloudId +
			", mCloudThumbPath='" + mCloudThumbPath + '\'' +
			", mIsFileProviderUri=" + mIsFileProviderUri +
			'}';
	}


	/**
	 * Rebuilds through the protected Parcel constructor. Each subclass declares its own CREATOR so
	 * that unparcelling yields the subclass type.
	 */
	public static final Parcelable.Creator<ContentBase> CREATOR = new Creator<ContentBase>() {
		@Override
		public ContentBase createFromParcel(Parcel in) {
			return createContent(in);
		}

		@Override
		public ContentBase[] newArray(int size) {
			return createArray(size);
		}

		public ContentBase createContent(Parcel in){
			return new ContentBase(in);
		}

		public ContentBase[] createArray(int size){
			return new ContentBase[size];
		}
	};

}
