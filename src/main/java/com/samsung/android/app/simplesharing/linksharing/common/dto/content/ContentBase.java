/*
 * Describes one piece of shareable media (name, path, content URL, MIME type, size, media id and
 * cloud ids) and fills itself from a MediaStore or cloud cursor, from a cursor with this app's own
 * column names, from another instance, or from a Parcel. loadFromCursorWithType picks a branch by
 * a numeric type and hands the row to loadLocalCursor or loadCloudCursor, with FEATURE_NEW_MP
 * choosing which cloud columns are read. writeToParcel and readFromParcel share one field order,
 * and subclasses append their own fields after these.
 */
package com.samsung.android.app.simplesharing.linksharing.common.dto.content;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.samsung.android.app.simplesharing.linksharing.common.util.FeatureFlags;

import java.io.Serializable;

public class ContentBase implements Parcelable, Serializable {
    private String mFileName;
    private String mFilePath;
    private String mContentUrl;
    private String mMimeType;
    private long mFileSize;

    /**
     * -1 means no media id; hasContentId tests against it, and the cursor branches for types 1 to
     * 3 overwrite it.
     */
    private int mContentId = -1;
    private String mCloudId = null;
    private String mCloudThumbPath;

    private boolean mIsFileProviderUri;

    /**
     * Stays ETC unless replaced from sef_file_type when restore is available, from file_type in
     * loadFromCursor, from a parcel or by the setter.
     */
    private FileType mFileType = FileType.ETC;
    public ContentBase() {
    }

    public ContentBase(String filePath, String fileName, String mimeType, long filesize, String contentUrl) {
        mFilePath = filePath;
        mMimeType = mimeType;
        mFileSize = filesize;
        mFileName = fileName;
        mContentUrl = contentUrl;
        // A null or empty path falls back to the content URL, so getFilePath then returns the URI
        // string rather than null.
        if (TextUtils.isEmpty(mFilePath)) {
            mFilePath = mContentUrl;
        }
    }

    protected ContentBase(Parcel in) {
        readFromParcel(in);
    }


    public static final Creator<ContentBase> CREATOR = new Creator<ContentBase>() {
        @Override
        public ContentBase createFromParcel(Parcel in) {
            return new ContentBase(in);
        }

        @Override
        public ContentBase[] newArray(int size) {
            return new ContentBase[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them; any mismatch would shift every
     * later value. The file-provider flag travels as one byte where 1 means true, and the file
     * type as its int value.
     */
    public void readFromParcel(Parcel in) {
        this.mFileName = in.readString();
        this.mFilePath = in.readString();
        this.mContentUrl = in.readString();
        this.mMimeType = in.readString();
        this.mFileSize = in.readLong();
        this.mContentId = in.readInt();
        this.mCloudId = in.readString();
        this.mCloudThumbPath = in.readString();
        this.mIsFileProviderUri = in.readByte() == 1;
        this.mFileType = FileType.fromValue(in.readInt());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout mirrored by readFromParcel; subclasses write their extra
        // fields after calling this.
        dest.writeString(this.mFileName);
        dest.writeString(this.mFilePath);
        dest.writeString(this.mContentUrl);
        dest.writeString(this.mMimeType);
        dest.writeLong(this.mFileSize);
        dest.writeInt(this.mContentId);
        dest.writeString(this.mCloudId);
        dest.writeString(this.mCloudThumbPath);
        dest.writeByte((byte) (mIsFileProviderUri ? 1 : 0));
        dest.writeInt(mFileType.getValue());
    }

    public String getFileName() {
        return this.mFileName;
    }

    public void setFileName(String fileName) {
        this.mFileName = fileName;
    }

    public String getFilePath() {
        return this.mFilePath;
    }

    public void setFilePath(String filePath) {
        this.mFilePath = filePath;
    }

    public String getContentUrl() {
        return this.mContentUrl;
    }

    public void setContentUrl(String url) {
        this.mContentUrl = url;
    }

    public String getMimeType() {
        return this.mMimeType;
    }

    public void setMimeType(String mimeType) {
        this.mMimeType = mimeType;
    }

    public long getFileSize() {
        return this.mFileSize;
    }

    public void setFileSize(long fileSize) {
        this.mFileSize = fileSize;
    }

    public int getContentId() {
        return this.mContentId;
    }

    public void setContentId(int contentId) {
        this.mContentId = contentId;
    }

    public String getCloudId() {
        return this.mCloudId;
    }

    public void setCloudId(String cloudId) {
        this.mCloudId = cloudId;
    }

    public boolean hasCloudId() {
        // An empty id and the text "-1" both count as no cloud id, so a value produced by
        // String.valueOf(-1) reads as absent.
        return !TextUtils.isEmpty(mCloudId) && !mCloudId.equals(String.valueOf(-1));
    }

    public boolean hasContentId() {
        return mContentId != -1;
    }

    public String getCloudThumbPath() {
        return this.mCloudThumbPath;
    }

    public void setCloudThumbPath(String cloudThumbPath) {
        this.mCloudThumbPath = cloudThumbPath;
    }

    public boolean isFileProviderUri() {
        return mIsFileProviderUri;
    }

    public void setFileProviderUri(boolean fileProviderUri) {
        this.mIsFileProviderUri = fileProviderUri;
    }

    public void setFileType(FileType type) {
        mFileType = type;
    }

    public FileType getFileType() {
        return mFileType;
    }

    // type: 1 = local, 2 = cloud only, 3 = cloud synced to local
    public void loadFromCursorWithType(Cursor cursor, int type, boolean restoreAvailable) {
        // The id is read before loadLocalCursor runs because that method builds the content URL
        // from mContentId. With restore available the local id comes from media_id, otherwise from
        // MediaStore _ID. An unknown type leaves every field untouched except the optional file
        // type below.
        switch (type) {
            case 1: {
                mContentId = cursor.getInt(restoreAvailable ? cursor.getColumnIndex(
                        "media_id") : cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                loadLocalCursor(cursor);
                break;
            }
            case 2: {
                // For cloud-only rows the id column depends on FEATURE_NEW_MP, and the same number
                // as text becomes mCloudId; for example id 57 gives mCloudId "57".
                if (!FeatureFlags.isEnabled(FeatureFlags.FEATURE_NEW_MP)) {
                    mContentId = cursor.getInt(cursor.getColumnIndex(
                            "cloud_id"));
                } else {
                    mContentId = cursor.getInt(cursor.getColumnIndex(
                            "media_id"));
                }
                mCloudId = String.valueOf(mContentId);
                loadCloudCursor(cursor);
                break;
            }
            case 3: {
                mContentId = cursor.getInt(cursor.getColumnIndex(
                        "media_id"));

                loadLocalCursor(cursor);
                // mMimeType is set by loadLocalCursor just above, so that call must come first;
                // only videos get a cloud id here, taken from cloud_id or cloud_server_id
                // according to the flag.
                if (mMimeType.startsWith("video")) {
                    if (!FeatureFlags.isEnabled(FeatureFlags.FEATURE_NEW_MP)) {
                        mCloudId = cursor.getString(cursor.getColumnIndex(
                                "cloud_id"));
                    } else {
                        mCloudId = cursor.getString(cursor.getColumnIndex(
                                "cloud_server_id"));
                    }
                }
                mCloudThumbPath = cursor.getString(cursor.getColumnIndex(
                        "cloud_thumb_path"));
                break;
            }
            default: {
                break;
            }
        }
        if (restoreAvailable) {
            mFileType = FileType.fromValue(cursor.getInt(cursor.getColumnIndex("sef_file_type")));
        }
    }

    private void loadLocalCursor(Cursor cursor) {
        mFilePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        mMimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
        if (TextUtils.isEmpty(mMimeType)) {
            mMimeType = FileType.getMimeTypeFromPath(mFilePath);
        }
        if (mMimeType.startsWith("video")) {
            mContentUrl = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(mContentId)).toString();
        } else {
            mContentUrl = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(mContentId)).toString();
        }
        mFileName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
        mFileSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
    }

    private void loadCloudCursor(Cursor cursor) {
        mMimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));

        // The row's own _ID is read as text and appended to the cloud collection URI; it can
        // differ from mContentId, which the caller read from cloud_id or media_id.
        String id = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
        // Without FEATURE_NEW_MP, size and path come from cloud_size and cloud_cached_path and the
        // collection URI follows video versus image. With it, size comes from cloud_original_size,
        // the path is the thumbnail path, and one collection URI serves every type.
        if (!FeatureFlags.isEnabled(FeatureFlags.FEATURE_NEW_MP)) {
            mFileSize = cursor.getLong(cursor.getColumnIndex("cloud_size"));
            mFilePath = cursor.getString(cursor.getColumnIndex("cloud_cached_path"));
            if (mMimeType.startsWith("video")) {
                mContentUrl = Uri.withAppendedPath(CloudUris.VIDEO_CONTENT_URI, id).toString();
            } else {
                mContentUrl = Uri.withAppendedPath(CloudUris.IMAGE_CONTENT_URI, id).toString();
            }
        } else {
            mFileSize = cursor.getLong(cursor.getColumnIndex(
                    "cloud_original_size"));
            mFilePath = cursor.getString(cursor.getColumnIndex(
                    "cloud_thumb_path"));
            mContentUrl = Uri.withAppendedPath(MediaProviderCloudUris.CONTENT_URI, id).toString();
        }

        mFileName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
        mCloudThumbPath = cursor.getString(cursor.getColumnIndex("cloud_thumb_path"));
    }

    void loadFromCursor(Cursor cursor) {
        // Reads this app's own column names rather than MediaStore's. The content URL is taken
        // from thumbnail_uri only when local_file is non-empty; otherwise it keeps its earlier
        // value, null on a new object, and the file-provider check below is then skipped, leaving
        // that flag as it was.
        mContentId = cursor.getInt(cursor.getColumnIndex("_id"));
        mFileName = cursor.getString(cursor.getColumnIndex("filename"));

        mFilePath = cursor.getString(cursor.getColumnIndex("local_file"));
        if (!TextUtils.isEmpty(mFilePath)) {
            mContentUrl = cursor.getString(cursor.getColumnIndex("thumbnail_uri"));
        }
        mFileSize = cursor.getLong(cursor.getColumnIndex("file_size"));
        mMimeType = cursor.getString(cursor.getColumnIndex("content_type"));
        mFileType = FileType.fromValue(cursor.getInt(cursor.getColumnIndex("file_type")));
        if (!TextUtils.isEmpty(mContentUrl)) {
            mIsFileProviderUri = UriChecker.isFileProviderUri(Uri.parse(mContentUrl));
        }
        mCloudId = cursor.getString(cursor.getColumnIndex("cloud_id"));
        mCloudThumbPath = cursor.getString(cursor.getColumnIndex("cloud_thumb_path"));
    }


    void copyFrom(ContentBase other) {
        // Copies every ContentBase field through the getters, so an overriding getter in other's
        // class decides the value; fields declared by subclasses are not copied.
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
}
