package com.samsung.android.app.simplesharing.linksharing.common.core.window;

import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Tells the screens that registered (by tag) when the app's window changes (a configuration
 * change: size, multi-window, orientation), and whether a screen runs in a multi-window
 * (freeform) window.
 */
public class LifecycleHub implements ComponentCallbacks {

    /** Told that the window changed; a screen overrides the one callback it knows. */
    public interface VisibilityListener {
        default void onChanged() {
            onVisible();
        }

        default void onVisible() {
            onVisibilityChanged();
        }

        default void onVisibilityChanged() {
        }
    }

    private static LifecycleHub instance;
    private final Context appContext;
    private final Map<String, VisibilityListener> listeners = new LinkedHashMap<>();

    private LifecycleHub(Context appContext) {
        this.appContext = appContext;
        appContext.registerComponentCallbacks(this);
    }

    public static synchronized LifecycleHub getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new LifecycleHub(appContext);
        }
        return instance;
    }

    public static LifecycleHub get(Context context) {
        return getInstance(context);
    }

    public synchronized void registerListener(String tag, VisibilityListener listener) {
        listeners.put(tag, listener);
    }

    public void addVisibilityListener(String tag, VisibilityListener listener) {
        registerListener(tag, listener);
    }

    public void register(String tag, VisibilityListener listener) {
        registerListener(tag, listener);
    }

    public synchronized void unregisterListener(String tag) {
        listeners.remove(tag);
    }

    public void removeVisibilityListener(String tag) {
        unregisterListener(tag);
    }

    public void unregister(String tag) {
        unregisterListener(tag);
    }

    /** The screen runs in a multi-window (freeform) window. */
    public boolean isExpandedMode(Activity activity) {
        return activity.isInMultiWindowMode();
    }

    public boolean isInFreeform(Activity activity) {
        return isExpandedMode(activity);
    }

    /** The screen has the whole display (not in a multi-window window). */
    public boolean isVisible(Activity activity) {
        return !activity.isInMultiWindowMode();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        VisibilityListener[] current;
        synchronized (this) {
            current = listeners.values().toArray(new VisibilityListener[0]);
        }
        for (VisibilityListener listener : current) {
            listener.onChanged();
        }
    }

    @Override
    public void onLowMemory() {
    }
}
