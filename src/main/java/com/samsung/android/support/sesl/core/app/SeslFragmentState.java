/*
 * Captures one SeslFragment's class name, ids, flags, tag, arguments and saved state so that the
 * fragment can be parcelled and later rebuilt. The fragment constructor copies these from a live
 * fragment but leaves savedState null. The Parcel constructor reads every field back in the same
 * order that writeToParcel writes them. instantiate builds the fragment only on its first call and
 * keeps it in the fragment field. Later calls return that same instance and only refresh its
 * fragmentManagerNonConfig.
 */
package com.samsung.android.support.sesl.core.app;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

final class SeslFragmentState implements Parcelable {
    public static final Creator<SeslFragmentState> CREATOR = new Creator<SeslFragmentState>() {
        public SeslFragmentState createFromParcel(Parcel source) {
            return new SeslFragmentState(source);
        }

        public SeslFragmentState[] newArray(int size) {
            return new SeslFragmentState[size];
        }
    };
    final String className;
    final int containerId;
    final boolean detached;
    /**
     * Null until instantiate builds the fragment; once it is set, instantiate reuses it instead of
     * creating a new one.
     */
    SeslFragment fragment;
    final int fragmentId;
    final boolean fromLayout;
    final boolean hidden;
    final int retainFlag;
    /**
     * savedState is not set here, so it stays null until assigned elsewhere; writeToParcel writes
     * whatever value it holds at that time.
     */
    public SeslFragmentState(SeslFragment fragment) {
        this.className = fragment.getClass().getName();
        this.fragmentId = fragment.fragmentId;
        this.fromLayout = fragment.fromLayout;
        this.containerId = fragment.containerId;
        this.retainFlag = fragment.retainFlag;
        this.tag = fragment.tag;
        this.detached = fragment.detached;
        this.hidden = fragment.hidden;
        this.arguments = fragment.arguments;
        this.userVisibleHint = fragment.userVisibleHint;
    }
    /**
     * Booleans arrive as ints where any nonzero value means true. Reading out of writeToParcel's
     * order would shift every later field.
     */
    public SeslFragmentState(Parcel in) {
        this.className = in.readString();
        this.fragmentId = in.readInt();
        this.fromLayout = in.readInt() != 0;
        this.containerId = in.readInt();
        this.retainFlag = in.readInt();
        this.tag = in.readString();
        this.detached = in.readInt() != 0;
        this.hidden = in.readInt() != 0;
        this.arguments = in.readBundle();
        this.userVisibleHint = in.readInt() != 0;
        this.savedState = in.readBundle();
    }

    public SeslFragment instantiate(SeslFragmentHost host, SeslFragmentFactory seslfragmentfactory, SeslFragment fragment, SeslFragmentManagerNonConfig fragmentManagerNonConfig) {
        if (this.fragment == null) {
            Context context = host.getContext();
            // Setting the app's class loader lets Parcelable values inside the bundle be
            // unmarshalled with the app's own classes.
            if (this.arguments != null) {
                this.arguments.setClassLoader(context.getClassLoader());
            }
            // A supplied factory takes precedence; without one, the static
            // SeslFragment.instantiate builds the fragment from the class name.
            if (seslfragmentfactory != null) {
                this.fragment = seslfragmentfactory.instantiate(context, this.className, this.arguments);
            } else {
                this.fragment = SeslFragment.instantiate(context, this.className, this.arguments);
            }
            if (this.savedState != null) {
                this.savedState.setClassLoader(context.getClassLoader());
                this.fragment.savedState = this.savedState;
            }
            // The fragment argument is passed to setFragmentId together with the saved id.
            this.fragment.setFragmentId(this.fragmentId, fragment);
            this.fragment.fromLayout = this.fromLayout;
            // Marks the new instance as rebuilt from saved state, not freshly created.
            this.fragment.restored = true;
            this.fragment.containerId = this.containerId;
            this.fragment.retainFlag = this.retainFlag;
            this.fragment.tag = this.tag;
            this.fragment.detached = this.detached;
            this.fragment.hidden = this.hidden;
            this.fragment.userVisibleHint = this.userVisibleHint;
            this.fragment.fragmentManager = host.fragmentManager;
            if (SeslFragmentManagerImpl.DEBUG) {
                Log.v("SeslFragmentManager", "Instantiated fragment " + this.fragment);
            }
        }
        // Runs on every call, including when the cached fragment is returned, so the latest
        // non-config object is always attached.
        this.fragment.fragmentManagerNonConfig = fragmentManagerNonConfig;
        return this.fragment;
    }
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.className);
        dest.writeInt(this.fragmentId);
        // Booleans are written as 1 or 0, which the Parcel constructor turns back with a nonzero
        // test.
        dest.writeInt(this.fromLayout ? 1 : 0);
        dest.writeInt(this.containerId);
        dest.writeInt(this.retainFlag);
        dest.writeString(this.tag);
        dest.writeInt(this.detached ? 1 : 0);
        dest.writeInt(this.hidden ? 1 : 0);
        dest.writeBundle(this.arguments);
        dest.writeInt(this.userVisibleHint ? 1 : 0);
        dest.writeBundle(this.savedState);
    }
    final Bundle arguments;
    Bundle savedState;
    final String tag;
    final boolean userVisibleHint;
}
