/*
 * Sends debug lines to logcat under one fixed tag, so the video cache's output can be filtered
 * together.
 */
package com.zenbefen.android.factory.videocache;

import android.util.Log;

/** The video cache's log. */
public class MyLog {
    private static final String TAG = "videocache";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
