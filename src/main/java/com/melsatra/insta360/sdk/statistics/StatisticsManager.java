/*
 * Keeps one shared instance that writes renderer usage events to the Android log under the
 * "statistics" tag while enabled is true, which it is from creation.
 */
package com.melsatra.insta360.sdk.statistics;

import android.content.Context;
import android.util.Log;

/**
 * Usage statistics of the renderer (renderer used, scene set up, source loaded), written to the log
 * while enabled.
 */
public class StatisticsManager {

    private static final String TAG = "statistics";
    private static StatisticsManager instance;
    private boolean enabled = true;

    /**
     * Synchronized so that two first calls on different threads cannot each create an instance.
     */
    public static synchronized StatisticsManager getInstance(Context context) {
        if (instance == null) {
            instance = new StatisticsManager();
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void onEvent(String event) {
        record("event " + event);
    }

    public void onInitScene() {
        record("init scene");
    }

    public void onSourceLoaded(String path, long duration) {
        record("source " + path + " duration " + duration);
    }

    /**
     * Every public event method passes through here, so setEnabled(false) silences all of them at
     * once.
     */
    private void record(String entry) {
        if (enabled) {
            Log.i(TAG, entry);
        }
    }
}
