/*
 * onEvent takes a context and an event name and does nothing with either.
 */
package com.zenbefen.android.factory.util;

import android.content.Context;

/**
 * Analytics events. No analytics service is part of this build, so an event goes nowhere.
 */
public class UmengUtil {

    public static void onEvent(Context context, String event) {
    }
}
