/*
 * Makes a new CompColumnBarBase for the context on each call, with the bar's defaults and no
 * cursor, item or tags set.
 */
package com.zenbefen.android.factory.views.comp;

import android.content.Context;

import java.util.Map;

/**
 * Builds the app's components.
 */
public class CompUtil {

    /** A column bar; style is the module data of a styled bar (null: the app's plain bar). */
    public static CompColumnBarBase getColumnBar(Context context, Map<String, String> style) {
        return new CompColumnBarBase(context);
    }
}
