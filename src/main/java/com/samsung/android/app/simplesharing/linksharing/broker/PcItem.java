/*
 * Holds a label, host, port and address for one entry and makes it Parcelable so it can travel
 * inside an Intent or Bundle; only port and label have getters.
 */
package com.samsung.android.app.simplesharing.linksharing.broker;

import android.os.Parcel;
import android.os.Parcelable;

public class PcItem implements Parcelable {
    private String label;
    private String host;
    private int port;
    private String address;

    public PcItem(String host, int port, String label, String address) {
        this.host = host;
        this.port = port;
        this.label = label;
        this.address = address;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: label, host, port, address.
     * Changing one order without the other would shift every later field.
     */
    protected PcItem(Parcel in) {
        label = in.readString();
        host = in.readString();
        port = in.readInt();
        address = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(host);
        dest.writeInt(port);
        dest.writeString(address);
    }

    @Override
    public int describeContents() {
        // No field is a file descriptor, so no special content flags are reported.
        return 0;
    }

    public static final Creator<PcItem> CREATOR = new Creator<PcItem>() {
        @Override
        public PcItem createFromParcel(Parcel in) {
            return new PcItem(in);
        }

        @Override
        public PcItem[] newArray(int size) {
            return new PcItem[size];
        }
    };

    public int getPort() {
        return port;
    }

    public String getLabel() {
        return label;
    }
}
