package com.zenbefen.android.factory.util;

/**
 * Reads numbers and flags from setting and response texts; a text that does not read gives the
 * default.
 */
public class ConvertUtils {

    public static int toInt(String str) {
        return toInt(str, 0);
    }

    public static int toInt(String str, int def) {
        try {
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static long toLong(String str) {
        try {
            return Long.parseLong(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static float toFloat(String str) {
        try {
            return Float.parseFloat(str.trim());
        } catch (Exception e) {
            return 0f;
        }
    }

    public static boolean toBoolean(String str) {
        return toBoolean(str, false);
    }

    /** "1" and "true" are true, "0" and "false" are false; any other text gives def. */
    public static boolean toBoolean(String str, boolean def) {
        if (str == null) {
            return def;
        }
        String s = str.trim();
        if (s.equals("1") || s.equalsIgnoreCase("true")) {
            return true;
        }
        if (s.equals("0") || s.equalsIgnoreCase("false")) {
            return false;
        }
        return def;
    }
}
