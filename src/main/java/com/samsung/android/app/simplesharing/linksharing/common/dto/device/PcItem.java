/*
 * Parcelable value holding a PC's id, name, numeric type and IP address, so it can be passed
 * between Android components inside an Intent or Bundle. writeToParcel and the Parcel constructor
 * must write and read the four fields in exactly the same order, or the values shift into the
 * wrong fields.
 */
package com.samsung.android.app.simplesharing.linksharing.common.dto.device;

import android.os.Parcel;
import android.os.Parcelable;

public class PcItem implements Parcelable {
    private String deviceId, deviceName;
    private int deviceType;
    private String ipAddress;

    /**
     * The argument order here (name, type, id, address) differs from the parcel order. Only the
     * parcel order matters for marshalling.
     */
    public PcItem(String deviceName, int deviceType, String deviceId, String ipAddress) {
        this.deviceName = deviceName;
        this.deviceType = deviceType;
        this.deviceId = deviceId;
        this.ipAddress = ipAddress;
    }

    protected PcItem(Parcel in) {
        deviceId = in.readString();
        deviceName = in.readString();
        deviceType = in.readInt();
        ipAddress = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR is the static field Android looks up to rebuild instances from a Parcel and to size
     * typed arrays.
     */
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(deviceName);
        dest.writeInt(deviceType);
        dest.writeString(ipAddress);
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /** The computer's id (its device id is a number). */
    public int getId() {
        return Integer.parseInt(deviceId);
    }

    public String getName() {
        return deviceName;
    }
}
