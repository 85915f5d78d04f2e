/*
 * Holds one file's id, name, size, MIME type, local path, file type and downloaded flag. An
 * instance is filled either from a share-store cursor row or from a Parcel. writeToParcel writes
 * the same seven fields in the order the Parcel constructor reads them back, so an instance can be
 * passed between components.
 */
package com.samsung.android.app.simplesharing.content;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.android.app.simplesharing.linksharing.common.dto.content.FileType;

/** One file of a shared or received item, as the old share store keeps it (a content row). */
public class ContentBase implements Parcelable {

    private int id;
    private String fileName;
    private long fileSize;
    private String mimeType;
    private String filePath;
    /**
     * Starts as ETC; the cursor constructor never changes it, and only setContentType or a Parcel
     * does.
     */
    private FileType contentType = FileType.ETC;
    private boolean downloaded;

    /** The file in the cursor's current row (_id, filename, file_size, content_type, local_file where queried). */
    public ContentBase(Context context, Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndex("_id"));
        fileName = string(cursor, "filename");
        mimeType = string(cursor, "content_type");
        filePath = string(cursor, "local_file");
        // A row with a local_file path counts as downloaded; a missing column or a null value
        // leaves the file not downloaded.
        downloaded = filePath != null;
        int size = cursor.getColumnIndex("file_size");
        // Without a file_size column, the size stays 0.
        if (size >= 0) {
            fileSize = cursor.getLong(size);
        }
    }

    private static String string(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    protected ContentBase(Parcel in) {
        id = in.readInt();
        fileName = in.readString();
        fileSize = in.readLong();
        mimeType = in.readString();
        filePath = in.readString();
        // Restored from its numeric value, the counterpart of getValue in writeToParcel.
        contentType = FileType.fromValue(in.readInt());
        downloaded = in.readInt() != 0;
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

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order must match the Parcel constructor; changing one side alone would shift every
     * later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(fileName);
        dest.writeLong(fileSize);
        dest.writeString(mimeType);
        dest.writeString(filePath);
        dest.writeInt(contentType.getValue());
        dest.writeInt(downloaded ? 1 : 0);
    }

    public int getId() {
        return id;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * QueryHelperFactory sets the path and the downloaded flag together when a row brings a
     * local_file.
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public FileType getContentType() {
        return contentType;
    }

    public void setContentType(FileType contentType) {
        this.contentType = contentType;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }
}
