/*
 * Wraps one private preferences file for string and int values; every getInstance returns a new
 * wrapper over that same file, so all instances share their data.
 */
package com.zenbefen.android.factory.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values kept between runs (the last channel played, play positions...).
 */
public class SharedPreferenceService {
    private final SharedPreferences prefs;

    private SharedPreferenceService(Context context) {
        prefs = context.getSharedPreferences("app4x", Context.MODE_PRIVATE);
    }

    public static SharedPreferenceService getInstance(Context context) {
        return new SharedPreferenceService(context);
    }

    public String get(String key, String def) {
        return prefs.getString(key, def);
    }

    /**
     * A key stored as a string and read through this int getter throws ClassCastException, so keep
     * each key to one type.
     */
    public int get(String key, int def) {
        return prefs.getInt(key, def);
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }
}
