// Stand-in for the Rajawali 3D engine's ScreenGrab: reads a rectangle of the drawn frame into a
// bitmap. Nothing is drawn here, so the bitmap of the asked size and config holds blank pixels.
package org.rajawali3d.util;

import android.graphics.Bitmap;

public class ScreenGrab {

    public static Bitmap getPixelsFromBuffer(int x, int y, int width, int height, Bitmap.Config config, int quality) {
        // Rajawali reads pixels with glReadPixels; blank here.
        return Bitmap.createBitmap(width, height, config);
    }
}
