/*
 * Blurs a copy of a bitmap with a separable box blur: one pass along rows, then one along columns,
 * each averaging every channel on its own.
 */
package com.melsatra.insta360.sdk.render.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a bitmap with a box blur of the given radius, once across and once down.
 */
public class BlurUtil {

    public static Bitmap fastBlur(Context context, Bitmap source, int radius) {
        // Working on a mutable copy leaves the caller's bitmap untouched.
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] out = new int[w * h];
        // In the row pass pixels are 1 apart within a row and rows start w apart. The column pass
        // swaps these and writes back into pixels.
        boxBlur(pixels, out, w, h, 1, w, radius);
        boxBlur(out, pixels, h, w, w, 1, radius);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Averages each pixel with its neighbours up to radius away along one direction: a line has
     * length pixels spaced step apart, and lines start lineStep apart.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep, int radius) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0;
                // Near the edges the window is clipped and n counts only the pixels inside it:
                // with radius 2 at i = 0, pixels 0 to 2 are averaged and n = 3. The work per pixel
                // grows with the radius.
                int from = Math.max(0, i - radius), to = Math.min(length - 1, i + radius);
                for (int j = from; j <= to; j++) {
                    int c = in[start + j * step];
                    // The unsigned shift keeps alpha in 0..255; the integer division below then
                    // truncates each average.
                    a += c >>> 24;
                    r += (c >> 16) & 0xFF;
                    g += (c >> 8) & 0xFF;
                    b += c & 0xFF;
                }
                int n = to - from + 1;
                out[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
