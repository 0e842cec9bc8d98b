// Stand-in for the platform lib's CommonUtils; not the real library.
package tech.palm.lib.utils;

import java.lang.reflect.Method;

public class CommonUtils {

    /** Reads a system property via android.os.SystemProperties.get(String); "" on any failure. */
    public static String SystemPropertiesGet(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            Object value = get.invoke(null, key);
            return value == null ? "" : value.toString();
        } catch (Throwable t) {
            return "";
        }
    }
}
