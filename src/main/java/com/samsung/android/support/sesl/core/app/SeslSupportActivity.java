/*
 * Activity base class holding a cache keyed by Class, created empty with each activity.
 */
package com.samsung.android.support.sesl.core.app;

import android.app.Activity;

import com.samsung.android.support.sesl.core.util.SeslKeyValueMap;

public class SeslSupportActivity extends Activity {
    private SeslKeyValueMap<Class<? extends Object>, Object> classInstanceCache = new SeslKeyValueMap<Class<? extends Object>, Object>();
}
