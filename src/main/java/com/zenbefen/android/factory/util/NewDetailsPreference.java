/*
 * Each value sits in the private preferences file NAME under a key made of a prefix and the id, so
 * id "42" uses "pos_42" and "time_42" and the two never collide.
 */
package com.zenbefen.android.factory.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenbefen.android.factory.base.BaseApplication;

/**
 * What a detail screen keeps per content id: the page's scroll position and when its detail was
 * last fetched.
 */
public class NewDetailsPreference {
    private static final String NAME = "news_detail";

    private static SharedPreferences prefs() {
        return BaseApplication.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void addNewsDetailPos(String id, int pos) {
        // apply writes to disk in the background; a read right after already sees the new value.
        prefs().edit().putInt("pos_" + id, pos).apply();
    }

    /** The saved scroll position; -1 when there is none. */
    public static int getNewDetailPos(String id) {
        return prefs().getInt("pos_" + id, -1);
    }

    /** When the detail was last fetched (ms); 0 when never. */
    public static long getUpdateTime(String id) {
        return prefs().getLong("time_" + id, 0);
    }

    public static void setUpdateTime(String id, long time) {
        prefs().edit().putLong("time_" + id, time).apply();
    }
}
