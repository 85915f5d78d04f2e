/*
 * Wraps a private Bundle that fromBundle and toBundle copy on the way in and out, so callers never
 * share it. The JSON form lets AlarmScheduler keep a task in preferences and rebuild it later.
 */
package com.samsung.android.sdk.smp.task;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * A task of the SDK as it travels in intents and alarms: its name, the marketing message id it
 * works on, the time it is due (0 = now) and the message's texts.
 */
public class TaskData {
    public static final String TASK = "smp_task";
    public static final String MID = "smp_mid";
    public static final String TIME = "smp_time";

    private final Bundle bundle;

    private TaskData(Bundle bundle) {
        this.bundle = bundle;
    }

    public static TaskData fromBundle(Bundle bundle) {
        // A null bundle gives an empty task whose getters return null and 0.
        return new TaskData(bundle == null ? new Bundle() : new Bundle(bundle));
    }

    static TaskData fromJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        Bundle bundle = new Bundle();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Only the time comes back as a long; every other key is read with getString, so any
            // non-string value returns as text.
            if (TIME.equals(key)) {
                bundle.putLong(key, object.getLong(key));
            } else {
                bundle.putString(key, object.getString(key));
            }
        }
        return new TaskData(bundle);
    }

    String toJson() throws JSONException {
        JSONObject object = new JSONObject();
        for (String key : bundle.keySet()) {
            object.put(key, bundle.get(key));
        }
        return object.toString();
    }

    public Bundle toBundle() {
        return new Bundle(bundle);
    }

    public String getTask() {
        return bundle.getString(TASK);
    }

    public String getMid() {
        return bundle.getString(MID);
    }

    public long getTime() {
        // Gives 0 when the bundle has no time.
        return bundle.getLong(TIME);
    }

    public String getString(String key) {
        return bundle.getString(key);
    }

    String key() {
        // For example, task "display" with mid "m1" gives "display:m1"; a missing part appears as
        // "null".
        return getTask() + ":" + getMid();
    }
}
