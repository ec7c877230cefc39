/*
 * Throttles clicks by the elapsed-realtime clock so a fast repeat tap is dropped; subclasses put
 * their click work in onClickEffective.
 */
package com.zenbefen.android.factory.listeners;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that lets one click through and ignores the clicks that follow it within
 * half a second (a double tap opens nothing twice).
 */
public abstract class OnClickEffectiveListener implements View.OnClickListener {
    private static final long INTERVAL = 500;
    /**
     * Starts at minus the interval so the very first click always passes, even when
     * elapsedRealtime is still small.
     */
    private long lastClick = -INTERVAL;

    public abstract void onClickEffective(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // Clicks at 1000 and 1300 ms: the second is 300 ms later and is dropped; one at 1500
        // passes.
        if (now - lastClick >= INTERVAL) {
            lastClick = now;
            onClickEffective(v);
        }
    }
}
