/*
 * Sends info and debug messages to android.util.Log, all under TAG.
 */
package com.zenbefen.android.factory.util;

import android.util.Log;

/**
 * The app's log, under one tag.
 */
public class LogUtil {
    private static final String TAG = "app4x";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
