/*
 * Represents one settings entry: it reads its attributes from XML, combines its own, parent and
 * dependency flags into an enabled state, dispatches clicks, sorts among siblings, and reads or
 * writes its value by key. Values go to a PreferenceDataStore when one is set directly or supplied
 * by the SeslPreferenceManager, and otherwise to the manager's SharedPreferences. Reads and writes
 * happen only when a manager is attached, the entry is persistent, and it has a non-empty key. A
 * click passes through onPrepareForClick, the click listener, the manager's tree-click listener
 * and then the intent, and it stops at the first one that handles it.
 */
package com.samsung.android.support.sesl.component.preference;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.AbsSavedState;
import android.view.View;

import com.samsung.android.app.simplesharing.R;
import android.support.v4.content.SharedPreferencesCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.content.res.TypedArrayUtils;
import android.support.v7.preference.PreferenceDataStore;

import java.util.List;

public class SeslPreference implements Comparable {
    /**
     * Integer.MAX_VALUE is the unset value, so entries without an explicit order sort after
     * ordered ones.
     */
    private int order;
    private int widgetLayoutResource;
    private Context context;
    private CharSequence title;
    private CharSequence summary;
    private List<SeslPreference> children;
    private SeslPreferenceManager dataStore;
    private Object defaultValue;
    private HierarchyChangeListener hierarchyChangeListener;
    private PreferenceDataStore customDataStore;
    private OnPreferenceChangeListener changeListener;
    private OnPreferenceClickListener clickListener;
    private int icon;
    private String key;
    private Intent intent;
    private String fragment;
    private int reserved;
    private boolean enabled;
    private boolean selectable;
    private boolean persistent;
    private boolean parentEnabled;
    private boolean dependencyEnabled;
    private boolean visible;
    private boolean allowDividerAbove;
    private boolean allowDividerBelow;
    private boolean singleLineTitle;
    private boolean hasSingleLineTitleAttr;
    private boolean iconSpaceReserved;
    private boolean checkable;
    private boolean pendingFlag;
    private boolean shouldDisableView;
    private ColorStateList themeSecondaryColor;
    private ColorStateList secondaryTextColor;
    private int layoutResource;
    private String dependencyKey;
    /**
     * Sends view clicks to performClick(View), which drops the view and runs the same chain as a
     * programmatic click.
     */
    private final View.OnClickListener viewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SeslPreference.this.performClick(view);
        }
    };

    public SeslPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this.order = Integer.MAX_VALUE;
        this.reserved = 0;
        this.enabled = true;
        this.selectable = true;
        this.persistent = true;
        this.parentEnabled = true;
        this.dependencyEnabled = true;
        this.visible = true;
        this.allowDividerAbove = true;
        this.allowDividerBelow = true;
        this.singleLineTitle = true;
        this.checkable = true;
        this.pendingFlag = false;
        this.shouldDisableView = true;
        this.layoutResource = R.layout.sesl_preference;
        this.context = context;
        // Each TypedArrayUtils call passes the same index as both primary and fallback, so each
        // attribute is read from one slot with the given default.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SeslPreference, defStyleAttr, defStyleRes);
        this.icon = TypedArrayUtils.getResourceId(array, R.styleable.SeslPreference_android_icon, R.styleable.SeslPreference_android_icon, 0);
        this.key = TypedArrayUtils.getString(array, R.styleable.SeslPreference_android_key, R.styleable.SeslPreference_android_key);
        this.title = TypedArrayUtils.getText(array, R.styleable.SeslPreference_android_title, R.styleable.SeslPreference_android_title);
        this.summary = TypedArrayUtils.getText(array, R.styleable.SeslPreference_android_summary, R.styleable.SeslPreference_android_summary);
        this.order = TypedArrayUtils.getInt(array, R.styleable.SeslPreference_android_order, R.styleable.SeslPreference_android_order, Integer.MAX_VALUE);
        this.fragment = TypedArrayUtils.getString(array, R.styleable.SeslPreference_android_fragment, R.styleable.SeslPreference_android_fragment);
        this.layoutResource = TypedArrayUtils.getResourceId(array, R.styleable.SeslPreference_android_layout, R.styleable.SeslPreference_android_layout, R.layout.sesl_preference);
        this.widgetLayoutResource = TypedArrayUtils.getResourceId(array, R.styleable.SeslPreference_android_widgetLayout, R.styleable.SeslPreference_android_widgetLayout, 0);
        this.enabled = TypedArrayUtils.getBoolean(array, R.styleable.SeslPreference_android_enabled, R.styleable.SeslPreference_android_enabled, true);
        this.selectable = TypedArrayUtils.getBoolean(array, R.styleable.SeslPreference_android_selectable, R.styleable.SeslPreference_android_selectable, true);
        this.persistent = TypedArrayUtils.getBoolean(array, R.styleable.SeslPreference_android_persistent, R.styleable.SeslPreference_android_persistent, true);
        this.dependencyKey = TypedArrayUtils.getString(array, R.styleable.SeslPreference_android_dependency, R.styleable.SeslPreference_android_dependency);
        // Both divider flags default to the selectable value read just above, so a non-selectable
        // entry shows no dividers unless XML sets them; this is why selectable must be read first.
        this.allowDividerAbove = TypedArrayUtils.getBoolean(array, R.styleable.SeslPreference_seslAllowDividerAbove, R.styleable.SeslPreference_seslAllowDividerAbove, this.selectable);
        this.allowDividerBelow = TypedArrayUtils.getBoolean(array, R.styleable.SeslPreference_seslAllowDividerBelow, R.styleable.SeslPreference_seslAllowDividerBelow, this.selectable);
        // The subclass hook runs inside this superclass constructor, so an override must not rely
        // on its own class's fields, which are still unassigned at this point.
        if (array.hasValue(R.styleable.SeslPreference_android_defaultValue)) {
            this.defaultValue = this.onGetDefaultValue(array, R.styleable.SeslPreference_android_defaultValue);
        } else if (array.hasValue(R.styleable.SeslPreference_android_defaultValue)) {
            this.defaultValue = this.onGetDefaultValue(array, R.styleable.SeslPreference_android_defaultValue);
        }
        this.shouldDisableView = TypedArrayUtils.getBoolean(array, R.styleable.SeslPreference_android_shouldDisableView, R.styleable.SeslPreference_android_shouldDisableView, true);
        // singleLineTitle keeps its default of true unless the attribute is present, and
        // hasSingleLineTitleAttr records whether XML set it.
        this.hasSingleLineTitleAttr = array.hasValue(R.styleable.SeslPreference_seslSingleLineTitle);
        if (this.hasSingleLineTitleAttr) {
            this.singleLineTitle = array.getBoolean(R.styleable.SeslPreference_seslSingleLineTitle, true);
        }
        this.iconSpaceReserved = array.getBoolean(R.styleable.SeslPreference_seslIconSpaceReserved, false);
        array.recycle();
        Resources resources = this.getContext().getResources();
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.textColorSecondary, typedValue, true);
        // A resourceId of 0 means the theme attribute did not resolve to a color resource, and
        // then themeSecondaryColor stays null.
        if (typedValue.resourceId > 0) {
            this.themeSecondaryColor = ResourcesCompat.getColorStateList(resources, typedValue.resourceId, null);
        }
        // Unlike the theme color above, this list is loaded with the context theme, so themed
        // references inside it resolve.
        this.secondaryTextColor = ResourcesCompat.getColorStateList(resources, R.color.sesl_preference_secondary_text_user_setting_light, context.getTheme());
    }

    public SeslPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SeslPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.preferenceStyle);
    }

    protected Object onGetDefaultValue(TypedArray array, int index) {
        return null;
    }

    public Intent getIntent() {
        return this.intent;
    }

    public String getFragment() {
        return this.fragment;
    }

    /**
     * A store set directly wins over the manager's store; a null result tells the persist and read
     * methods to use the manager's SharedPreferences instead.
     */
    public PreferenceDataStore getPreferenceDataStore() {
        return this.customDataStore != null ? this.customDataStore :
                this.dataStore != null ? this.dataStore.getDataStore() : null;
    }

    public void setLayoutResource(int layoutResId) {
        this.layoutResource = layoutResId;
    }

    public void setWidgetLayoutResource(int widgetLayoutResId) {
        this.widgetLayoutResource = widgetLayoutResId;
    }

    public CharSequence getTitle() {
        return this.title;
    }

    public CharSequence getSummary() {
        return this.summary;
    }

    /**
     * True only when all three flags hold, so a disabled parent or dependency disables the entry
     * whatever its own flag says.
     */
    public boolean isEnabled() {
        return this.enabled && this.parentEnabled && this.dependencyEnabled;
    }

    protected void onPrepareForClick() {
    }

    public boolean hasKey() {
        // A null key and an empty key both count as having no key, which turns persistence off.
        return !TextUtils.isEmpty(this.key);
    }

    public boolean isPersistent() {
        return this.persistent;
    }

    protected boolean shouldPersist() {
        // Every persist and getPersisted method checks this first; false makes the writes return
        // false and the reads return the caller's default.
        return this.dataStore != null && this.isPersistent() && this.hasKey();
    }

    public boolean callChangeListener(Object obj) {
        // With no listener the change is accepted; otherwise the listener's boolean decides.
        return this.changeListener == null || this.changeListener.onPreferenceChange(this, obj);
    }

    @Override
    public int compareTo(Object preferenceObject) {
        // A non-SeslPreference argument makes the cast throw ClassCastException.
        return this.compareWith((SeslPreference) preferenceObject);
    }

    protected void performClick(View view) {
        this.performClick();
    }

    public void performClick() {
        if (isEnabled()) {
            onPrepareForClick();
            // A click listener that returns true consumes the click, and then neither the tree
            // listener nor the intent runs.
            if (this.clickListener == null || !this.clickListener.onPreferenceClick(this)) {
                SeslPreferenceManager dataStore = this.getDataStore();
                if (dataStore != null) {
                    SeslPreferenceManager.OnPreferenceTreeClickListener listener = dataStore.getOnPreferenceTreeClickListener();
                    if (listener != null && listener.onPreferenceTreeClick(this)) {
                        return;
                    }
                }
                // Reached only when neither listener consumed the click; with no intent the click
                // ends here.
                if (this.intent != null) {
                    this.getContext().startActivity(this.intent);
                }
            }
        }
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Sorts by order first, then by title. For example, orders 1 and 3 give -2. With equal orders,
     * a null title sorts after a non-null one, and two titles are compared ignoring case, so
     * "apple" comes before "Banana".
     */
    public int compareWith(SeslPreference preference) {
        if (this.order != preference.order) {
            return this.order - preference.order;
        }
        // This reference check also covers the case where both titles are null, which returns 0
        // before the null checks below.
        if (this.title == preference.title) {
            return 0;
        }
        if (this.title == null) {
            return 1;
        }
        if (preference.title == null) {
            return -1;
        }
        return this.title.toString().compareToIgnoreCase(preference.title.toString());
    }

    protected void notifyHierarchyChanged() {
        if (this.hierarchyChangeListener != null) {
            this.hierarchyChangeListener.onHierarchyChanged(this);
        }
    }

    public SeslPreferenceManager getDataStore() {
        return this.dataStore;
    }

    /**
     * A null children list makes this a no-op; otherwise each child gets the same state through
     * onParentEnabledChanged.
     */
    public void setChildrenEnabled(boolean state) {
        if (this.children != null) {
            for (int i = 0, size = this.children.size(); i < size; ++i) {
                this.children.get(i).onParentEnabledChanged(this, state);
            }
        }
    }

    /**
     * The argument is a disabled flag: the stored flag changes only when it equals the argument,
     * and it then becomes the negation. Passing true while parentEnabled is true stores false.
     * Callers pass isDisabledState(), and the new state then spreads to children and is reported
     * to the hierarchy listener.
     */
    public void onParentEnabledChanged(SeslPreference preference, boolean parentEnabled) {
        if (this.parentEnabled == parentEnabled) {
            this.parentEnabled = !parentEnabled;
            this.setChildrenEnabled(isDisabledState());
            this.notifyHierarchyChanged();
        }
    }

    /**
     * Follows the same rule as onParentEnabledChanged: passing true while dependencyEnabled is
     * true stores false, then propagates and notifies.
     */
    public void onDependencyEnabledChanged(SeslPreference preference, boolean dependencyEnabled) {
        if (this.dependencyEnabled == dependencyEnabled) {
            this.dependencyEnabled = !dependencyEnabled;
            this.setChildrenEnabled(isDisabledState());
            this.notifyHierarchyChanged();
        }
    }

    /**
     * Subclasses can override this separately from isEnabled, so the state sent to children may
     * differ from what isEnabled reports.
     */
    public boolean isDisabledState() {
        return !this.isEnabled();
    }

    /**
     * Uses apply through EditorCompat only when the manager's shouldCommit returns true; otherwise
     * the edit is not applied here.
     */
    private void commitEditor(SharedPreferences.Editor editor) {
        if (this.dataStore.shouldCommit()) {
            SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
        }
    }

    /**
     * Returns false when persistence is off, and true without writing when the stored string
     * already equals the value. The null probe default means a missing key matches only a null
     * value.
     */
    protected boolean persistString(String value) {
        if (!this.shouldPersist()) {
            return false;
        }
        if (TextUtils.equals(value, this.getPersistedString(null))) {
            return true;
        }
        // Writes to the custom store directly; the SharedPreferences path needs an editor and goes
        // through commitEditor.
        PreferenceDataStore dataStore = this.getPreferenceDataStore();
        if (dataStore != null) {
            dataStore.putString(this.key, value);
        } else {
            SharedPreferences.Editor editor = this.dataStore.getEditor();
            editor.putString(this.key, value);
            this.commitEditor(editor);
        }
        return true;

    }

    /**
     * Returns the caller's default when persistence is off or the key is absent from the store in
     * use.
     */
    protected String getPersistedString(String defaultReturnValue) {
        String str = defaultReturnValue;
        if (this.shouldPersist()) {
            PreferenceDataStore dataStore = this.getPreferenceDataStore();
            if (dataStore != null) {
                str = dataStore.getString(this.key, defaultReturnValue);
            } else {
                str = this.dataStore.getSharedPreferences().getString(this.key, defaultReturnValue);
            }
        }
        return str;
    }

    protected boolean persistInt(int value) {
        if (!this.shouldPersist()) {
            return false;
        }
        // The complement is used as default so that a missing value never matches.
        if (value == this.getPersistedInt(value ^ 0xFFFFFFFF)) {
            return true;
        }
        // Reached when the stored int differs or is missing: for value 5 the probe default is -6,
        // so a missing key returns -6 and the write below runs.
        PreferenceDataStore dataStore = this.getPreferenceDataStore();
        if (dataStore != null) {
            dataStore.putInt(this.key, value);
        } else {
            SharedPreferences.Editor editor = this.dataStore.getEditor();
            editor.putInt(this.key, value);
            this.commitEditor(editor);
        }
        return true;
    }

    /**
     * Has the same fallback rules as getPersistedString: the caller's default when persistence is
     * off or the key is absent.
     */
    protected int getPersistedInt(int defaultReturnValue) {
        int i = defaultReturnValue;
        if (this.shouldPersist()) {
            PreferenceDataStore dataStore = this.getPreferenceDataStore();
            if (dataStore != null) {
                i = dataStore.getInt(this.key, defaultReturnValue);
            } else {
                i = this.dataStore.getSharedPreferences().getInt(this.key, defaultReturnValue);
            }
        }
        return i;
    }

    protected boolean persistBoolean(boolean value) {
        if (!this.shouldPersist()) {
            return false;
        }
        // The negation is used as default so that a missing value never matches.
        if (value == this.getPersistedBoolean(!value)) {
            return true;
        }
        PreferenceDataStore dataStore = this.getPreferenceDataStore();
        if (dataStore != null) {
            dataStore.putBoolean(this.key, value);
        } else {
            SharedPreferences.Editor editor = this.dataStore.getEditor();
            editor.putBoolean(this.key, value);
            this.commitEditor(editor);
        }
        return true;

    }

    /**
     * Has the same fallback rules as the other getters; persistBoolean probes with the negated
     * value so that an absent key forces a write.
     */
    protected boolean getPersistedBoolean(boolean defaultReturnValue) {
        boolean bool = defaultReturnValue;
        if (this.shouldPersist()) {
            PreferenceDataStore dataStore = this.getPreferenceDataStore();
            if (dataStore != null) {
                bool = dataStore.getBoolean(this.key, defaultReturnValue);
            } else {
                bool = this.dataStore.getSharedPreferences().getBoolean(this.key, defaultReturnValue);
            }
        }
        return bool;
    }

    @Override
    public String toString() {
        return this.buildSummaryText().toString();
    }

    /**
     * Joins the non-empty title and summary with a single space and then trims the trailing space.
     * Title "Sound" with summary "On" gives "Sound On", a title alone gives just the title, and
     * both empty give "".
     */
    StringBuilder buildSummaryText() {
        StringBuilder builder = new StringBuilder();
        CharSequence object = this.getTitle();
        if (!TextUtils.isEmpty(object)) {
            builder.append(object).append(' ');
        }
        object = this.getSummary();
        if (!TextUtils.isEmpty(object)) {
            builder.append(object).append(' ');
        }
        if (builder.length() > 0) {
            builder.setLength(builder.length() - 1);
        }
        return builder;
    }

    /**
     * Called from notifyHierarchyChanged after an enabled-state change, when a listener is set.
     */
    interface HierarchyChangeListener {
        void onHierarchyChanged(SeslPreference preference);
    }

    /**
     * Its return value becomes the result of callChangeListener, so false reports the change as
     * rejected.
     */
    public interface OnPreferenceChangeListener {
        boolean onPreferenceChange(SeslPreference preference, Object obj);
    }

    /**
     * Returning true stops the click chain before the tree-click listener and the intent.
     */
    public interface OnPreferenceClickListener {
        boolean onPreferenceClick(SeslPreference preference);
    }

    /**
     * Base for subclasses' saved state: the parcel constructor reads the superclass portion first,
     * so subclasses read their own fields after calling super(source).
     */
    public static class BaseSavedState extends AbsSavedState {
        public static final Parcelable.Creator<BaseSavedState> CREATOR =
                new Parcelable.Creator<BaseSavedState>() {
                    @Override
                    public BaseSavedState createFromParcel(Parcel source) {
                        return new BaseSavedState(source);
                    }

                    @Override
                    public BaseSavedState[] newArray(int i) {
                        return new BaseSavedState[i];
                    }
                };

        public BaseSavedState(Parcel source) {
            super(source);
        }
    }
}
