/*
 * Formats millisecond times as text by a SimpleDateFormat pattern, for a given instant or for the
 * current time.
 */
package com.zenbefen.android.factory.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats times for display.
 */
public class DataConvertUtil {

    /**
     * A new formatter is built on each call, so no formatter is shared between calls.
     */
    public static String timestampToString(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    public static String getNowTime(String pattern) {
        return timestampToString(System.currentTimeMillis(), pattern);
    }
}
