/*
 * Stores the application in a static field and records the screen's pixel width, height and
 * density into Variable when the process starts. Both happen before any activity is created.
 */
package com.zenbefen.android.factory.base;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import com.zenbefen.android.factory.variable.Variable;

/**
 * The application: keeps itself for the helpers that have no Context of their own and records the
 * screen size in Variable.
 */
public class BaseApplication extends Application {
    private static BaseApplication instance;

    /**
     * Returns null until onCreate has run.
     */
    public static Context getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Taken once at start, so these values keep the orientation the screen had when the
        // process began.
        Variable.WIDTH = dm.widthPixels;
        Variable.HEIGHT = dm.heightPixels;
        Variable.DENSITY = dm.density;
    }
}
