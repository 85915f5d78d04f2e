package com.samsung.android.sdk.enhancedfeatures.internal.common.util.system;

/**
 * Reads a system property ("" when it is unset or unreadable).
 */
public class PropertyUtil {

    public static String get(String key) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            return (String) systemProperties.getMethod("get", String.class, String.class).invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }
}
