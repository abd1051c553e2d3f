package com.solrolix.screenutils.utils;

import java.lang.reflect.Method;

/**
 * Reads Android's system properties through the hidden android.os.SystemProperties. A missing key,
 * or a platform without that class, gives the default.
 */
public class SystemProperties {

    public static String get(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return "";
        }
    }

    public static int getInt(String key, int def) {
        try {
            return Integer.parseInt(get(key).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
