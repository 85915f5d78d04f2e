/*
 * Wraps a ContentBase with what a list needs: thumbnail and remote URIs, a selection flag, and
 * values computed from the base fields, namely absolute path, formatted size, extension, content
 * type, download flag and, for videos, a duration text. Each constructor and readFromParcel fills
 * the base fields first and then calls updateDerivedFields, so derived values match the base
 * fields at that moment. Duration lookup needs a Context, which readFromParcel lacks, so after
 * unparceling the duration comes from the parcel and the formatted size stays unset.
 */
package com.samsung.android.app.simplesharing.linksharing.common.dto.content;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.util.ResourceUtil;

import java.io.File;
import java.io.Serializable;
import java.net.URI;
import java.util.Arrays;

public class ContentItem extends ContentBase implements Parcelable, Serializable {
    private String thumbnailUrl;
    private String smallThumbUrl;
    private boolean selected;
    private boolean downloaded;
    private ContentType contentType;

    /**
     * Empty for non-video items; getDurationText also yields empty text when the lookup fails.
     */
    private String duration = "";
    private String absoluteFilePath;
    /**
     * Set only when the size is positive and a Context is available; otherwise null.
     */
    private String[] convertedFileSize;
    private String extension;
    private String remoteUri;

    public ContentItem() {
    }

    public ContentItem(Context context, Cursor cursor) {
        // loadFromCursor fills the base fields that updateDerivedFields reads, so it has to come
        // first.
        loadFromCursor(cursor);

        this.thumbnailUrl = cursor.getString(cursor.getColumnIndex("thumbnail_uri"));
        this.smallThumbUrl = cursor.getString(cursor.getColumnIndex("thumbnail_small_uri"));
        this.remoteUri = cursor.getString(cursor.getColumnIndex("remote_uri"));
        this.selected = false;

        updateDerivedFields(context);

        if (ContentType.VIDEO.equals(contentType)) {
            duration = getDurationText(context);
        } else {
            duration = "";
        }
    }

    public ContentItem(Context context, ContentBase contentBase) {
        super();
        // A plain ContentBase has no thumbnail or remote URIs, so they stay null; duration keeps
        // its empty initial value unless the item is a video.
        copyFrom(contentBase);
        this.thumbnailUrl = null;
        this.smallThumbUrl = null;
        this.remoteUri = null;
        this.selected = false;

        updateDerivedFields(context);

        if (ContentType.VIDEO.equals(contentType)) {
            duration = getDurationText(context);
        }
    }

    public ContentItem(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public void readFromParcel(Parcel in) {
        // Reads the base fields, then these five in writeToParcel's order; the other fields are
        // not in the parcel and are recomputed with a null Context, which leaves convertedFileSize
        // null.
        super.readFromParcel(in);
        this.thumbnailUrl = in.readString();
        this.smallThumbUrl = in.readString();
        this.selected = in.readByte() != 0;
        this.duration = in.readString();
        this.remoteUri = in.readString();

        updateDerivedFields(null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.thumbnailUrl);
        dest.writeString(this.smallThumbUrl);
        dest.writeByte((byte) (this.selected ? 1 : 0));
        dest.writeString(this.duration);
        dest.writeString(this.remoteUri);
    }

    /**
     * Recomputes cached fields from the current base fields. The extension is the text after the
     * last dot, taken from the path before the name: /sdcard/DCIM/a.b.mp4 gives mp4, and with no
     * dot lastIndexOf returns -1, so the whole string is taken.
     */
    private void updateDerivedFields(Context context) {
        long fileSize = getFileSize();
        String fileName = getFileName();
        String filePath = getFilePath();

        String mimeType = getMimeType();

        setAbsolutePath(getFilePath());

        if (fileSize > 0 && context != null) {
            convertedFileSize = ResourceUtil.formatFileSize(context, fileSize);
        }


        if (!TextUtils.isEmpty(filePath)) {
            this.extension = filePath.substring(filePath.lastIndexOf(".") + 1);
        } else if (!TextUtils.isEmpty(fileName)) {
            this.extension = fileName.substring(fileName.lastIndexOf(".") + 1);
        }

        contentType = ContentType.fromMimeType(getMimeType(), extension);

        // downloaded means only that both path and MIME type are non-empty; the disk itself is
        // checked later by isDownloadedFileExists.
        boolean fileExists;
        if (TextUtils.isEmpty(filePath)) {
            fileExists = false;
        } else if (TextUtils.isEmpty(mimeType)) {
            fileExists = false;
        } else {
            fileExists = true;
        }
        downloaded = fileExists;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void toggleSelected() {
        this.selected = !this.selected;
    }

    public String getThumbnailUrl() {
        return this.thumbnailUrl;
    }

    public String getSmallThumbUrl() {
        return this.smallThumbUrl;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public boolean isDownloaded() {
        return this.downloaded;
    }

    public ContentType getContentType() {
        // A null type is reported and stored as ETC.
        if (contentType == null) {
            contentType = ContentType.ETC;
        }
        return contentType;
    }

    public String[] getConvertedFileSize() {
        return this.convertedFileSize;
    }

    @Override
    public void setFilePath(String filePath) {
        super.setFilePath(filePath);

        setAbsolutePath(filePath);
    }

    private void setAbsolutePath(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            if (filePath.startsWith("file:/")) {
                this.absoluteFilePath = new File(URI.create(filePath)).getAbsolutePath();
            } else {
                this.absoluteFilePath = filePath;
            }
        }
    }

    public void setContentType(ContentType type) {
        // Null is ignored, so a derived type is never cleared through this setter.
        if (type != null) {
            contentType = type;
        }
    }

    public String getAbsoluteFilePath() {
        return this.absoluteFilePath;
    }

    /** The file's own path on the device; null when the file is reached by a content uri. */
    public String getOriginalPath() {
        return absoluteFilePath != null && absoluteFilePath.startsWith("/") ? absoluteFilePath : null;
    }

    public String getDuration() {
        return duration;
    }

    public String getRemoteUri() {
        return this.remoteUri;
    }

    public Uri getContentUri() {
        String uriStr = getContentUrl();
        return !TextUtils.isEmpty(uriStr) ? Uri.parse(uriStr) : null;
    }

    public boolean isDownloadedFileExists() {
        // Touches the file system only when the item is marked downloaded and has a path;
        // otherwise it returns false.
        return downloaded && !TextUtils.isEmpty(absoluteFilePath) ? (new File(absoluteFilePath)).exists() : false;
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel in) {
            return new ContentItem(in);
        }

        @Override
        public Object[] newArray(int size) {
            return new ContentItem[size];
        }
    };

    @Override
    public String toString() {
        return "ContentItem{" +
                "mThumbnailUrl='" + thumbnailUrl + '\'' +
                ", mSmallThumbUrl='" + smallThumbUrl + '\'' +
                ", mSelected=" + selected +
                ", mDownloaded=" + downloaded +
                ", mContentType=" + contentType +
                ", mAbsoluteFilePath='" + absoluteFilePath + '\'' +
                ", mDuration='" + duration + '\'' +
                ", mConvertedFileSize=" + Arrays.toString(convertedFileSize) +
                ", mExtension='" + extension + '\'' +
                ", mRemoteUri='" + remoteUri + '\'' +
                "} " + super.toString();
    }

    public String getDurationText(Context ctx) {
        String durationStr = "";
        Uri uri = getContentUri();
        // A downloaded item, or one with no stored URL, is looked up through its file path instead
        // of its stored content URL.
        if (uri == null || isDownloaded()) {
            uri = ContentType.getMediaUri(ctx, getFilePath(), getContentType(), false);
        }

        if (uri == null) {
            Logger.log("setImageBitmap : content.getContentUrl() == null", "ContentItem");
            return durationStr;
        }

        // Security and illegal-state errors from the query are logged and the empty string is
        // returned; try-with-resources closes the cursor either way.
        try {
            try (Cursor cursor = MediaStore.Video.query(ctx.getContentResolver(), uri, new String[]{MediaStore.Video.Media.DURATION})) {
                if (cursor != null && cursor.moveToFirst()) {
                    // MediaStore gives milliseconds, and integer division by 1000 drops the
                    // fraction. For example 3725000 ms gives 3725 s, split into 1 h, 2 min and 5 s
                    // and printed 1:02:05, while 65000 ms has no hour part and prints 01:05.
                    Long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION)) / 1000;

                    long hr = duration / 3600;
                    duration -= hr * 3600;
                    long mm = duration / 60;
                    duration -= mm * 60;
                    long ss = duration;
                    if (hr == 0) {
                        durationStr = String.format("%02d:%02d", mm, ss);
                    } else {
                        durationStr = String.format("%d:%02d:%02d", hr, mm, ss);
                    }
                }
            }
        } catch (SecurityException ie) {
            Logger.log("SecurityException " + ie, "ContentItem");
            // just return the empty string here
        } catch (IllegalStateException se) {
            Logger.log("IllegalStateException " + se, "ContentItem");
        }
        return durationStr;
    }
}
