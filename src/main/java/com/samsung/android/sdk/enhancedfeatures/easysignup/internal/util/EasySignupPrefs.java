/*
 * Static accessors for one private SharedPreferences file, "easysignup_prefs", which the account,
 * policy and flag code read and write by key. The file is reached through the context given to
 * init or, failing that, the one in AppContextHolder; one of the two must be set before any get or
 * put.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.samsung.android.sdk.enhancedfeatures.internal.common.AppContextHolder;

/**
 * The sign-up SDK's own preferences: policy and heart beat times, push ids, flags.
 */
public class EasySignupPrefs {
    private static final String NAME = "easysignup_prefs";
    private static Context context;

    /**
     * A null context is ignored, so an earlier one stays in use.
     */
    public static void init(Context ctx) {
        if (ctx != null) {
            context = ctx.getApplicationContext();
        }
    }

    private static SharedPreferences prefs() {
        Context ctx = context != null ? context : AppContextHolder.getContext();
        return ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public static void put(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static void put(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void putLong(String key, Long value) {
        prefs().edit().putLong(key, value).apply();
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background; a null
     * value removes the key, so a later getString returns the default.
     */
    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
