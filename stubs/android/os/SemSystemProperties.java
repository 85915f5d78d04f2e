/*
 * Stand-in for the Samsung platform's android.os.SemSystemProperties (present only on Samsung
 * devices' framework): reads a system property the way the platform class does.
 */
package android.os;

import java.lang.reflect.Method;

public class SemSystemProperties {
    public static String get(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return "";
        }
    }
}
