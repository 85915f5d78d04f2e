/*
 * Holds a fragment manager's saved state as a Parcelable: the active fragment states, the indexes
 * of added fragments, the back stack states, a back stack index and the next fragment index. The
 * Parcel constructor reads the fields in exactly the order writeToParcel writes them, so any field
 * added or reordered in one must be matched in the other.
 */
package com.samsung.android.support.sesl.core.app;

import android.os.Parcel;
import android.os.Parcelable;

final class SeslFragmentManagerState implements Parcelable {
    SeslFragmentState[] activeFragments;
    int[] addedFragmentIndexes;
    /**
     * Starts at -1 when built with the empty constructor; the Parcel constructor overwrites it
     * with the stored value.
     */
    int backStackIndex = -1;
    SeslBackStackState[] backStackStates;
    int nextFragmentIndex;

    public SeslFragmentManagerState() {
    }

    public SeslFragmentManagerState(Parcel parcel) {
        // An array written as null by writeTypedArray comes back as null here, not as an empty
        // array.
        this.activeFragments = parcel.createTypedArray(SeslFragmentState.CREATOR);
        this.addedFragmentIndexes = parcel.createIntArray();
        this.backStackStates = parcel.createTypedArray(SeslBackStackState.CREATOR);
        this.backStackIndex = parcel.readInt();
        this.nextFragmentIndex = parcel.readInt();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is passed on to each nested fragment and back stack state.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedArray(this.activeFragments, i);
        parcel.writeIntArray(this.addedFragmentIndexes);
        parcel.writeTypedArray(this.backStackStates, i);
        parcel.writeInt(this.backStackIndex);
        parcel.writeInt(this.nextFragmentIndex);
    }

    public static final Creator<SeslFragmentManagerState> CREATOR = new Creator<SeslFragmentManagerState>() {
        public SeslFragmentManagerState createFromParcel(Parcel parcel) {
            return new SeslFragmentManagerState(parcel);
        }

        public SeslFragmentManagerState[] newArray(int i) {
            return new SeslFragmentManagerState[i];
        }
    };
}
