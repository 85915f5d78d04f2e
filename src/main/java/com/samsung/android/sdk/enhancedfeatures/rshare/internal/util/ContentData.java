/*
 * Carries one content item's path, name, type, size, content URI and status fields, and can be
 * written to and rebuilt from an Android Parcel. CREATOR rebuilds instances through the Parcel
 * constructor, which calls readFromParcel. That method must read fields in exactly the order
 * writeToParcel writes them. Equality and hash code depend on contentId alone, which this class
 * only fills from a parcel.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.util;

import android.os.Parcel;
import android.os.Parcelable;

public class ContentData implements Parcelable
{
    /**
     * Parcel uses this to rebuild objects; createFromParcel and newArray just forward to the two
     * helper methods above them.
     */
    public static final Parcelable.Creator<ContentData> CREATOR = new Parcelable.Creator<ContentData>() {
        public ContentData[] createContentDataArray(int size) {
            return new ContentData[size];
        }
        public ContentData createContentData(Parcel source) {
            return new ContentData(source);
        }
        public ContentData createFromParcel(Parcel source) {
            return this.createContentData(source);
        }
        @Override
        public ContentData[] newArray(int size) {
            return this.createContentDataArray(size);
        }
    };

    private String contentUri;
    private int contentId;
    private String status;
    private int statusCode;
    private String path;
    private long size;
    private String type;
    private int state;
    private String name;
    private String extra;

    public ContentData()
    {
        this.state = 0;
        this.extra = null;
    }

    public ContentData(final Parcel parcel) {
        this.state = 0;
        this.extra = null;
        this.readFromParcel(parcel);
    }

    public ContentData(final String path, final String name, final String type, final long size, final String contentUri) {
        this.state = 0;
        this.extra = null;
        this.path = path;
        this.type = type;
        this.size = size;
        this.setName(name);
        this.contentUri = contentUri;
        this.status = "Waiting";
        if (path == null) {
            this.path = contentUri;
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // Separators are written as a backslash followed by n, so the text stays on one line.
        // state and extra are not included.
        sb.append(" [path=").append(this.path).append("\\ntype=").append(this.type).append("\\nsize=").append(this.size).append("\\nstatus=").append(this.status).append("\\nstatusCode=").append(this.statusCode).append("\\ncontentId=").append(this.contentId).append("\\ncontentUri=").append(this.contentUri).append("\\nname=").append(this.name).append("]");
        return sb.toString();
    }

    @Override
    public boolean equals(final Object o) {
        // Two entries match when their contentId values are equal, whatever their paths or names.
        // Objects built by the public constructors keep contentId 0 and so all equal each other.
        return o != null && o instanceof ContentData && this.contentId == ((ContentData)o).contentId;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, since both use contentId only.
        return this.contentId;
    }

    /**
     * Field order here must match writeToParcel one for one; reordering either side would shift
     * every later value.
     */
    private void readFromParcel(final Parcel in) {
        this.path = in.readString();
        this.type = in.readString();
        this.size = in.readLong();
        this.status = in.readString();
        this.contentUri = in.readString();
        this.state = in.readInt();
        this.name = in.readString();
        this.contentId = in.readInt();
        this.statusCode = in.readInt();
        this.extra = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(this.path);
        dest.writeString(this.type);
        dest.writeLong(this.size);
        dest.writeString(this.status);
        dest.writeString(this.contentUri);
        dest.writeInt(this.state);
        dest.writeString(this.name);
        dest.writeInt(this.contentId);
        dest.writeInt(this.statusCode);
        dest.writeString(this.extra);
    }

    public String getPath() {
        return this.path;
    }

    public String getType() {
        return this.type;
    }

    public long getSize() {
        return this.size;
    }

    public String getContentUri() {
        return this.contentUri;
    }

    public void setState(final int state) {
        this.state = state;
    }

    public String getName() {
        return this.name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getExtra() {
        return this.extra;
    }

    public void setExtra(final String extra) {
        this.extra = extra;
    }
}
