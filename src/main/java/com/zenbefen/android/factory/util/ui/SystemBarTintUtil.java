/*
 * Sets the status bar colour and the icon mode on an activity's window, doing nothing when the
 * activity is null or the device is below the API level each feature needs.
 */
package com.zenbefen.android.factory.util.ui;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.zenbefen.android.factory.util.ConfigureUtils;

/**
 * The colour of the status bar. BaseSimpleActivity keeps one as its tintManager, which the screens
 * hand to Util.showStatusBar; the bar itself is the activity's window.
 */
public class SystemBarTintUtil {

    /**
     * Colours the status bar: colorText when given, else color, else (0) the app's main colour
     * (config attrs/colorScheme).
     */
    public static void initBarForLollipop(Activity activity, int color, View view, String colorText) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // Choice order: a non-empty colorText wins, then a non-zero color, then the configured
        // main colour with "#ff4c87" as its default; a color of 0 therefore always gives the main
        // colour, never a transparent bar.
        int barColor = !TextUtils.isEmpty(colorText) ? ConfigureUtils.parseColor(colorText)
                : color != 0 ? color : ConfigureUtils.getMultiColor(ConfigureUtils.config_map, "attrs/colorScheme", "#ff4c87");
        // The window has to draw the system bar backgrounds for setStatusBarColor to take effect.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(barColor);
    }

    /** Dark status bar icons, for a light bar. */
    public static void StatusBarDarkMode(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        // OR-ing keeps the visibility flags already set on the decor view; the light status bar
        // flag exists from Android M, hence the check above.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
