package com.samsung.android.support.sesl.core.util;

import android.support.v4.util.SimpleArrayMap;

/**
 * The support library's array map under the name the sesl classes use.
 */
public class SeslKeyValueMap<K, V> extends SimpleArrayMap<K, V> {
}
