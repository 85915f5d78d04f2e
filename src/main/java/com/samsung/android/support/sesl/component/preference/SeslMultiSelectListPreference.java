/*
 * Declares a multi-choice list preference whose entry labels and stored values come from styled
 * XML attributes, and whose default value is a set of strings. Selected values are kept in a
 * HashSet. SavedState moves such a set through a Parcel by writing its size and then its strings,
 * and it reads them back in the same order.
 */
package com.samsung.android.support.sesl.component.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.support.sesl.component.preference.internal.SeslAbstractMultiSelectListPreference;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class SeslMultiSelectListPreference extends SeslAbstractMultiSelectListPreference {
    /**
     * Starts empty at construction; because it is a set, a value selected twice is held once.
     */
    private Set<String> selectedValues;
    private CharSequence[] entries;
    private CharSequence[] entryValues;

    public SeslMultiSelectListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        selectedValues = new HashSet<String>();
        // The styled array is recycled just after both text arrays are read, so any further
        // attribute of this styleable must be read before that recycle call.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SeslMultiSelectListPreference, defStyleAttr, defStyleRes);
        // TypedArray.getTextArray returns null when the attribute is absent, so entries and
        // entryValues may be null for a preference declared without them.
        this.entries = array.getTextArray(R.styleable.SeslMultiSelectListPreference_android_entries);
        this.entryValues = array.getTextArray(R.styleable.SeslMultiSelectListPreference_android_entryValues);
        array.recycle();
    }

    public SeslMultiSelectListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SeslMultiSelectListPreference(Context context, AttributeSet attrs) {
        // Resolves its style from the theme's dialogPreferenceStyle attribute, with no fallback
        // style resource.
        this(context, attrs, android.R.attr.dialogPreferenceStyle);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray array, int index) {
        // Each item is converted with toString and added to a new HashSet, so an XML array of "a",
        // "b", "a" gives the two-element set {a, b} with no order kept.
        CharSequence[] values = array.getTextArray(index);
        Set<String> set = new HashSet<String>();
        for (CharSequence charSequence : values) {
            set.add(charSequence.toString());
        }
        return set;
    }

    /**
     * Saved state holding the selected values.
     */
    private static class SavedState extends SeslPreference.BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        Set<String> selectedValues;

        public SavedState(Parcel source) {
            super(source);
            // The count is read first and sizes the array that readStringArray fills, which
            // matches the int-then-array order used by writeToParcel.
            int i = source.readInt();
            this.selectedValues = new HashSet<String>();
            String[] objs = new String[i];
            source.readStringArray(objs);
            Collections.addAll(this.selectedValues, objs);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // Must mirror the Parcel constructor's order: the size first, then the strings as an
            // array of exactly that length.
            dest.writeInt(this.selectedValues.size());
            dest.writeStringArray(this.selectedValues.toArray(new String[this.selectedValues.size()]));
        }
    }
}
