package com.samsung.android.app.simplesharing.linksharing.common.util.observer;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Tells the tips screens that registered (by tag) when the device's configuration changes (size,
 * orientation, keyboard), and whether their page arrows can be used: the device has a keyboard or
 * a pointing device to press them with; on a touch screen alone the pages are swiped.
 */
public class TipManager implements ComponentCallbacks {

    public interface Callback {
        void onChanged();
    }

    private static TipManager instance;
    private final Context appContext;
    private final Map<String, Callback> callbacks = new LinkedHashMap<>();

    private TipManager(Context appContext) {
        this.appContext = appContext;
        appContext.registerComponentCallbacks(this);
    }

    public static synchronized TipManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new TipManager(appContext);
        }
        return instance;
    }

    public synchronized void register(String tag, Callback callback) {
        callbacks.put(tag, callback);
    }

    public synchronized void unregister(String tag) {
        callbacks.remove(tag);
    }

    public boolean isSupported(Context context) {
        Configuration config = context.getResources().getConfiguration();
        return config.keyboard != Configuration.KEYBOARD_NOKEYS
                || config.navigation != Configuration.NAVIGATION_NONAV;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Callback[] current;
        synchronized (this) {
            current = callbacks.values().toArray(new Callback[0]);
        }
        for (Callback callback : current) {
            callback.onChanged();
        }
    }

    @Override
    public void onLowMemory() {
    }
}
