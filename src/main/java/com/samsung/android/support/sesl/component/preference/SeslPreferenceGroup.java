/*
 * Keeps an ordered list of child entries and widens enabled-state propagation so that each listed
 * child also gets a dependency change. Children are reached by index through getPreferenceCount
 * and getPreference. The constructor reads whether ordering follows XML, and it prepares a
 * key-to-id cache together with a runnable that clears it while holding the runnable's own
 * monitor.
 */
package com.samsung.android.support.sesl.component.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;

import com.samsung.android.app.simplesharing.R;
import android.support.v4.content.res.TypedArrayUtils;
import android.support.v4.util.SimpleArrayMap;

import java.util.ArrayList;
import java.util.List;

public abstract class SeslPreferenceGroup extends SeslPreference {
    private boolean orderingFromXml;
    private int orderCounter;
    private boolean attached;
    private final SimpleArrayMap<String, Long> keyIdCache;
    private final Handler handler;
    private final Runnable clearCacheRunnable;
    private List<SeslPreference> preferenceList;
    /**
     * Package-private so that a subclass in this package can fill it; it holds the resolved text
     * size in pixels.
     */
    int textSizePixels;
    int textSizeLevel;

    public SeslPreferenceGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.orderingFromXml = true;
        this.orderCounter = 0;
        this.attached = false;
        this.keyIdCache = new SimpleArrayMap<String, Long>();
        // new Handler() binds to the constructing thread's Looper, so a group must be built on a
        // thread that has one, or construction throws.
        this.handler = new Handler();
        this.clearCacheRunnable = new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    SeslPreferenceGroup.this.keyIdCache.clear();
                    return;
                }
            }
        };
        this.preferenceList = new ArrayList<SeslPreference>();
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SeslPreferenceGroup, defStyleAttr, defStyleRes);
        this.orderingFromXml = TypedArrayUtils.getBoolean(array, R.styleable.SeslPreferenceGroup_android_orderingFromXml, R.styleable.SeslPreferenceGroup_android_orderingFromXml, true);
        array.recycle();
    }

    public SeslPreferenceGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SeslPreferenceGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public int getPreferenceCount() {
        return this.preferenceList.size();
    }

    public SeslPreference getPreference(int index) {
        // An index outside 0 to getPreferenceCount() - 1 makes the list throw
        // IndexOutOfBoundsException.
        return this.preferenceList.get(index);
    }

    @Override
    public void setChildrenEnabled(boolean state) {
        // The superclass call reaches the inherited children list; the loop then passes the same
        // disabled flag to each entry in preferenceList as a dependency change.
        super.setChildrenEnabled(state);
        int count = this.getPreferenceCount();
        for (int i = 0; i < count; ++i) {
            this.getPreference(i).onDependencyEnabledChanged(this, state);
        }
    }
}
