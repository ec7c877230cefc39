/*
 * Callback that receives a captured frame's bitmap and its timestamp.
 */
package com.melsatra.insta360.sdk.render.util;

import android.graphics.Bitmap;

/**
 * Receives the bitmap a renderer captured, with the time (elapsed realtime, ms) of the frame it was
 * read from.
 */
public interface CaptureScreenCallback {

    void onCapture(Bitmap bitmap, long frameTime);
}
