/*
 * Test helper that waits for a condition while draining the Robolectric main looper, for requests
 * that answer from background threads and post their results back to the main thread.
 */
package com.zenbefen.android.factory;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** For tests: runs the main looper while requests answer off the main thread. */
public final class Idle {

    private Idle() {
    }

    /** Runs the main looper until done holds; fails after 5 seconds. */
    public static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // Runs every task queued now, so results posted from other threads are delivered
            // before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // A real sleep gives background threads time to post. The 5-second deadline uses
                // wall-clock time, not the looper's clock.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
