/*
 * Parcelable with no fields: writeToParcel writes nothing and describeContents reports no special
 * contents.
 */
package com.samsung.android.sdk.ssf.message.network;

import android.os.Parcel;
import android.os.Parcelable;

public class ChannelRequest implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }

}
