package com.zenbefen.android.factory.ui.util;

import android.content.Context;

/**
 * Finds resources by name, for art a build may or may not carry.
 */
public class ReflectResourceUtil {

    /** 0 when no drawable has that name. */
    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
