/*
 * Lets Android rebuild PickerData objects from a parcel through PickerData's parcel constructor,
 * and make arrays of them.
 */
package com.samsung.android.app.simplesharing.contentpicker;

import android.os.Parcel;
import android.os.Parcelable;

/** Rebuilds a PickerData from its parcel. */
class PickerDataCreator implements Parcelable.Creator<PickerData> {

    @Override
    public PickerData createFromParcel(Parcel parcel) {
        return new PickerData(parcel);
    }

    @Override
    public PickerData[] newArray(int size) {
        return new PickerData[size];
    }
}
