/*
 * Draws a stereographic "little star" view by mapping each output pixel back into an
 * equirectangular picture, then writes the result to a file and returns it. renderToBitmap does
 * the whole job in one call: it decodes the input, copies its pixels into an int array, samples
 * one source pixel for each output pixel, and compresses the result to the output path. The size
 * and paths set in the constructor never change, so every call redoes the full render.
 */
package com.melsatra.insta360.sdk.arengine3d.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Renders the "little star" (stereographic) view of an equirectangular panorama: the nadir sits in
 * the middle of the picture, the horizon is a circle around it and the sky fills the edges.
 */
public class LittleStarRenderer {
    /** Radius of the horizon circle as a share of the output height. */
    private static final double HORIZON_RADIUS = 1.0 / 3;

    private String inputPath;
    private int width;
    private int height;
    private String outputPath;

    public LittleStarRenderer(Context context, String inputPath, int width, int height, String outputPath) {
        this.inputPath = inputPath;
        this.width = width;
        this.height = height;
        this.outputPath = outputPath;
    }

    /**
     * @return the rendered bitmap, also written to the output path; null when the input can't be
     * decoded, the size is empty or the output can't be written
     */
    public Bitmap renderToBitmap() {
        if (width <= 0 || height <= 0) return null;
        Bitmap source = BitmapFactory.decodeFile(inputPath);
        if (source == null) return null;
        int srcW = source.getWidth(), srcH = source.getHeight();
        // The pixels are copied out first so the decoded bitmap can be recycled before the long
        // sampling loop runs.
        int[] src = new int[srcW * srcH];
        source.getPixels(src, 0, srcW, 0, 0, srcW, srcH);
        source.recycle();

        int[] dst = new int[width * height];
        // On the stereographic plane the horizon (90 degrees from the nadir) lies at r = 2.
        double unit = height * HORIZON_RADIUS / 2;
        // Example for height 600: unit = 100, so the horizon (r = 2) lies 200 px from the centre,
        // a third of the height.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                double u = (x + 0.5 - width / 2.0) / unit;
                double v = (y + 0.5 - height / 2.0) / unit;
                // The inverse stereographic projection gives the angle from the nadir. It is about
                // 0 at the centre, π/2 at r = 2 and approaches π far out, so the nadir, horizon
                // and zenith rows of the source are reached in turn.
                double fromNadir = 2 * Math.atan(Math.sqrt(u * u + v * v) / 2);
                double longitude = Math.atan2(v, u);
                // atan2 returns -π..π, so sx runs 0..srcW and sy runs from up to srcH near the
                // nadir toward 0 at the edges. The Math.min calls below pull the top values srcW
                // and srcH onto the last column and row.
                int sx = (int) ((longitude + Math.PI) / (2 * Math.PI) * srcW);
                int sy = (int) ((Math.PI - fromNadir) / Math.PI * srcH);
                dst[y * width + x] = src[Math.min(sy, srcH - 1) * srcW + Math.min(sx, srcW - 1)];
            }
        }
        Bitmap result = Bitmap.createBitmap(dst, width, height, Bitmap.Config.ARGB_8888);

        try (FileOutputStream out = new FileOutputStream(outputPath)) {
            // Only a path ending in ".png" (any case) is saved as PNG; every other path is saved
            // as JPEG, with 90 as the quality.
            Bitmap.CompressFormat format = outputPath.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            if (!result.compress(format, 90, out)) {
                result.recycle();
                return null;
            }
        } catch (IOException e) {
            // A failed write recycles the bitmap, so a null return leaves the caller nothing to
            // free.
            result.recycle();
            return null;
        }
        return result;
    }
}
