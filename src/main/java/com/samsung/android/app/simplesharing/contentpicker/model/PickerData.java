/*
 * Holds one media item for the picker: its content URI, file path, name, MIME type, size, media
 * id, source kind, thumbnail path, server URI and selection flag. The cursor constructor fills
 * these from one query row and picks columns by whether the row is local, cloud or cloud-cached.
 * The Parcel constructor and writeToParcel move the same ten fields in one fixed order. The source
 * kind is stored as an int and read back through isLocal, isCloud and isCloudCached.
 */
package com.samsung.android.app.simplesharing.contentpicker.model;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.samsung.android.app.simplesharing.linksharing.common.dto.content.CloudUris;
import com.samsung.android.app.simplesharing.linksharing.common.dto.content.FileType;

import java.io.Serializable;

/**
 * The media data store object for the picker
 */
public class PickerData implements Parcelable, Serializable {
    protected String localPath;
    protected String uri;
    protected String displayName;
    protected String mimeType;
    protected long size;
    protected String mediaId;
    // 1 = local, 2 = cloud, 3 = cloud cached
    protected int sourceType;
    protected String thumbPath;
    protected String serverUri;
    /**
     * Written to the parcel as a single byte, 1 for true and 0 for false.
     */
    protected boolean selected;

    /**
     * Lets Android rebuild instances from a Parcel through the private Parcel constructor.
     */
    public static final Creator<PickerData> CREATOR = new Creator<PickerData>() {

        @Override
        public PickerData[] newArray(final int size) {
            return new PickerData[size];
        }

        @Override
        public PickerData createFromParcel(final Parcel source) {
            return new PickerData(source);
        }
    };

    /**
     * Leaves every field at its default: null strings, zero size, not selected, and sourceType 0,
     * so isLocal, isCloud and isCloudCached all return false.
     */
    public PickerData() {
        // Nothing to do.
    }

    /**
     * When isMixed is false, every row is treated as local and its id comes from _id. Otherwise
     * is_cloud supplies the source kind; for example, 3 (cloud cached) takes the id from media_id,
     * and 2 takes it from cloud_id.
     */
    public PickerData(final Cursor cursor, boolean isMixed) {
        if (isMixed) {
            setSourceType(cursor.getInt(cursor.getColumnIndex("is_cloud")));
            if (isCloud()) {
                mediaId = cursor.getString(cursor.getColumnIndex("cloud_id"));
            } else {
                mediaId = cursor.getString(cursor.getColumnIndex("media_id"));
            }
        } else {
            setSourceType(1);
            mediaId = cursor.getString(cursor.getColumnIndex("_id"));
        }

        // Local and cloud-cached rows read the file through _data and MediaStore. Any sourceType
        // other than 1 or 3, not only 2, goes to the cloud branch below.
        if (isLocal() || isCloudCached()) {
            localPath = cursor.getString(cursor.getColumnIndex("_data"));
            mimeType = cursor.getString(cursor.getColumnIndex("mime_type"));
            // A null or empty mime_type is worked out from the file path instead, because
            // startsWith below would throw on null.
            if (TextUtils.isEmpty(mimeType)) {
                mimeType = FileType.getMimeTypeFromPath(localPath);
            }

            // A MIME type such as video/mp4 gives the MediaStore video URI with the media id
            // appended; every other type gets the images URI.
            if (mimeType.startsWith("video")) {
                uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaId).toString();
            } else {
                uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaId).toString();
            }

            displayName = cursor.getString(cursor.getColumnIndex("_display_name"));

            size = cursor.getLong(cursor.getColumnIndex("_size"));

            if (isCloudCached()) {
                thumbPath = cursor.getString(cursor
                        .getColumnIndex("cloud_thumb_path"));
                // The server id is kept as a cloud_server_id query parameter on a copy of the
                // content URI, while uri itself stays without it.
                serverUri = Uri.parse(uri)
                        .buildUpon()
                        .appendQueryParameter(
                                "cloud_server_id",
                                cursor.getString(cursor
                                        .getColumnIndex("cloud_server_id")))
                        .build()
                        .toString();
            }
        } else {
            // This branch has no MIME fallback, so mime_type must not be null here. The URI is
            // built on the CloudUris base from the row's _id, not from mediaId.
            mimeType = cursor.getString(cursor.getColumnIndex("mime_type"));

            String uriId = cursor.getString(cursor.getColumnIndex("_id"));
            if (mimeType.startsWith("video")) {
                uri = Uri.withAppendedPath(CloudUris.VIDEO_CONTENT_URI, uriId).toString();
            } else {
                uri = Uri.withAppendedPath(CloudUris.IMAGE_CONTENT_URI, uriId).toString();
            }

            displayName = cursor.getString(cursor.getColumnIndex("_display_name"));
            // For cloud rows the local path is the cache location, and the size comes from
            // cloud_size instead of _size.
            localPath = cursor.getString(cursor.getColumnIndex("cloud_cached_path"));
            size = cursor.getLong(cursor.getColumnIndex("cloud_size"));

            thumbPath = cursor.getString(cursor.getColumnIndex("cloud_thumb_path"));
            serverUri = Uri.parse(uri)
                    .buildUpon()
                    .appendQueryParameter(
                            "cloud_server_id",
                            cursor.getString(cursor.getColumnIndex("cloud_server_id")))
                    .build()
                    .toString();
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so a change to one side
     * needs the same change on the other.
     */
    private PickerData(final Parcel source) {
        uri = source.readString();
        localPath = source.readString();
        displayName = source.readString();
        mimeType = source.readString();
        size = source.readLong();
        mediaId = source.readString();
        sourceType = source.readInt();
        thumbPath = source.readString();
        serverUri = source.readString();
        selected = source.readByte() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(uri);
        dest.writeString(localPath);
        dest.writeString(displayName);
        dest.writeString(mimeType);
        dest.writeLong(size);
        dest.writeString(mediaId);
        dest.writeInt(sourceType);
        dest.writeString(thumbPath);
        dest.writeString(serverUri);
        dest.writeByte((byte)(selected ? 1 : 0));
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public boolean isCloud() {
        return sourceType == 2;
    }

    public boolean isLocal() {
        return sourceType == 1;
    }

    public boolean isCloudCached() {
        return sourceType == 3;
    }

    /**
     * Takes 1 for local, 2 for cloud or 3 for cloud cached; any other value makes all three
     * is-checks return false.
     */
    public void setSourceType(final int sourceType) {
        this.sourceType = sourceType;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public String getServerUri() {
        return serverUri;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * Parses the stored string on every call instead of keeping a Uri object.
     */
    public Uri getUri() {
        return Uri.parse(uri);
    }

    /**
     * Stores only the string form, which getUri parses back.
     */
    public void setUri(final Uri uri) {
        this.uri = uri.toString();
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
}
