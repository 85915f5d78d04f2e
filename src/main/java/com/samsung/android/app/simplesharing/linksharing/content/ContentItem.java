/*
 * Extends ContentBase with display data (thumbnail URLs, remote URI, selection and download flags)
 * and with values derived from the base fields: absolute path, formatted size, extension and
 * content type. Each constructor first fills the base fields, from a file-table cursor, by copying
 * another ContentBase, or from a parcel, and then calls updateDerivedFields, so derived values are
 * recomputed rather than parceled. Items built from a cursor or a ContentBase get their video
 * duration from ContentHelper, while a parceled item carries its duration with it.
 */
package com.samsung.android.app.simplesharing.linksharing.content;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.samsung.android.app.simplesharing.linksharing.settings.FileSizeFormatter;

import java.io.File;
import java.net.URI;
import java.util.Arrays;

public class ContentItem extends ContentBase implements Parcelable, java.io.Serializable {
	private String mThumbnailUrl;
	private String mSmallThumbUrl;
	private boolean mSelected;
	private boolean mDownloaded;
	private ContentType mContentType;
	private String mAbsoluteFilePath;
	private String mDuration = "";
	private String[] mConvertedFileSize;
	private String mExtension;
	private String mRemoteUri;

	public ContentItem() {
	}

	public ContentItem(Context context, Cursor cursor) {
		// Must run first, because updateDerivedFields and the duration lookup both read the base
		// fields it sets.
		this.loadFileTableFields(cursor);
		mThumbnailUrl = cursor.getString(cursor.getColumnIndex("thumbnail_uri"));
		mSmallThumbUrl = cursor.getString(cursor.getColumnIndex("thumbnail_small_uri"));
		mRemoteUri = cursor.getString(cursor.getColumnIndex("remote_uri"));
		mSelected = false;
		updateDerivedFields();
		if (ContentType.VIDEO.equals(mContentType)) {
			mDuration = ContentHelper.getDuration(context, this);
		} else {
			mDuration = "";
		}
	}

	public ContentItem(Context context, ContentBase contentBase) {
		this.copyFrom(contentBase);
		mThumbnailUrl = null;
		mSmallThumbUrl = null;
		mRemoteUri = null;
		mSelected = false;
		updateDerivedFields();
		if (ContentType.VIDEO.equals(mContentType)) {
			mDuration = ContentHelper.getDuration(context, this);
		}
	}

	public ContentItem(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Only the thumbnail URLs, selection, duration and remote URI are parceled. The download flag,
	 * extension, content type, absolute path and formatted sizes are rebuilt by
	 * updateDerivedFields afterwards, so values set through setDownloaded or setContentType do not
	 * survive a parcel.
	 */
	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);

		mThumbnailUrl = in.readString();
		mSmallThumbUrl = in.readString();
		mSelected = in.readByte() != 0;
		mDuration = in.readString();
		mRemoteUri = in.readString();
		updateDerivedFields();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(mThumbnailUrl);
		dest.writeString(mSmallThumbUrl);
		dest.writeByte((byte) (mSelected ? 1 : 0));
		dest.writeString(mDuration);
		dest.writeString(mRemoteUri);
	}

	/**
	 * The formatted size is set only for sizes above zero, and the extension only when the path or
	 * name is non-empty; otherwise both keep their earlier values, which are null on a new item.
	 * The path is preferred over the name: "/sdcard/a.mp4" gives "mp4", and a string with no dot
	 * gives the whole string because lastIndexOf returns -1. An item counts as downloaded when
	 * both the path and the MIME type are non-empty.
	 */
	private void updateDerivedFields() {
		long fileSize = getFileSize();
		String fileName = getFileName();
		String filePath = getFilePath();
		String mimeType = getMimeType();
		setAbsoluteFilePath(getFilePath());
		if (fileSize > 0) {
			mConvertedFileSize = FileSizeFormatter.formatFileSize(fileSize);
		}

		if (!TextUtils.isEmpty(filePath)) {
			mExtension = filePath.substring(filePath.lastIndexOf(".") + 1);
		} else if (!TextUtils.isEmpty(fileName)) {
			mExtension = fileName.substring(fileName.lastIndexOf(".") + 1);
		}
		mContentType = ContentHelper.getContentType(getMimeType(), mExtension);
		mDownloaded = !TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(mimeType);
	}

	public void setSelected(boolean selected) {
		mSelected = selected;
	}

	public void toggleSelected() {
		mSelected = !mSelected;
	}

	public String getThumbnailUrl() {
		return mThumbnailUrl;
	}

	public String getSmallThumbUrl() {
		return mSmallThumbUrl;
	}

	public boolean isSelected() {
		return mSelected;
	}

	public void setDownloaded(boolean downloaded) {
		mDownloaded = downloaded;
	}

	public boolean isDownloaded() {
		return mDownloaded;
	}

	/**
	 * Falls back to ETC lazily when nothing derived or set a type.
	 */
	public ContentType getContentType() {
		if (mContentType == null) {
			mContentType = ContentType.ETC;
		}
		return mContentType;
	}

	public String[] getConvertedFileSizes() {
		return mConvertedFileSize;
	}

	/**
	 * Keeps mAbsoluteFilePath in step with the path. An empty path leaves the old absolute path in
	 * place.
	 */
	@Override
	public void setFilePath(String filePath) {
		super.setFilePath(filePath);
		setAbsoluteFilePath(filePath);
	}

	private void setAbsoluteFilePath(String path) {
		if (!TextUtils.isEmpty(path)) {
			if (path.startsWith("file:/")) {
				mAbsoluteFilePath = new File(URI.create(path)).getAbsolutePath();
			} else {
				mAbsoluteFilePath = path;
			}
		}
	}

	/**
	 * A null argument is ignored and the current type is kept.
	 */
	public void setContentType(ContentType contentType) {
		if (contentType != null) {
			mContentType = contentType;
		}
	}

	public String getAbsoluteFilePath() {
		return mAbsoluteFilePath;
	}

	public String getDuration() {
		return mDuration;
	}

	public String getRemoteUri() {
		return mRemoteUri;
	}

	public Uri getContentUri() {
		String url = getContentUrl();
		return !TextUtils.isEmpty(url) ? Uri.parse(url) : null;
	}

	/**
	 * Checks the filesystem only when the item is flagged as downloaded and has a non-empty
	 * absolute path; otherwise it returns false.
	 */
	public boolean isDownloadedFileAvailable() {
		return mDownloaded && !TextUtils.isEmpty(mAbsoluteFilePath) ? new File(mAbsoluteFilePath).exists() : false;
	}

	@Override
	public String toString() {
		return "ContentItem{" +
			"mThumbnailUrl='" + mThumbnailUrl + '\'' +
			", mSmallThumbUrl='" + mSmallThumbUrl + '\'' +
			", mSelected=" + mSelected +
			", mDownloaded=" + mDownloaded +
			", mContentType=" + mContentType +
			", mAbsoluteFilePath='" + mAbsoluteFilePath + '\'' +
			", mDuration='" + mDuration + '\'' +
			", mConvertedFileSize=" + Arrays.toString(mConvertedFileSize) +
			", mExtension='" + mExtension + '\'' +
			", mRemoteUri='" + mRemoteUri + '\'' +
			"} " + super.toString();
	}

	/**
	 * Raw Creator; createFromParcel returns a ContentItem built through the Parcel constructor,
	 * which also recomputes the derived fields.
	 */
	public static final Parcelable.Creator CREATOR = new Creator() {
		@Override
		public Object createFromParcel(Parcel in) {
			return createContent(in);
		}

		@Override
		public Object[] newArray(int size) {
			return createArray(size);
		}

		public ContentItem createContent(Parcel in) {
			return new ContentItem(in);
		}

		public ContentItem[] createArray(int size) {
			return new ContentItem[size];
		}
	};

}
