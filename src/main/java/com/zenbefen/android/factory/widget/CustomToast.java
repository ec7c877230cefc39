/*
 * Shows a short toast for a string or a string resource; the resource overload looks the text up
 * through the context and passes it to the string overload, so type never changes the duration.
 */
package com.zenbefen.android.factory.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages to the user. The type code the callers pass (0, 100, 102) names the style of the
 * message; every style shows as a plain short toast here.
 */
public class CustomToast {

    public static void showToast(Context context, String text, int type) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId, int type) {
        showToast(context, context.getString(resId), type);
    }
}
