// Stand-in for the SDK maker's native thumbnail library: convert decodes the source image and writes
// it scaled to the asked height (0 keeps the source size), as JPEG or, for a .png path, PNG.
package com.melsatra.arthumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

public class Thumbnail {

    /** Returns 0 on success, -1 when the source can't be decoded, -2 when the output can't be written. */
    public static int convert(String src, String out, int height) {
        Bitmap source = BitmapFactory.decodeFile(src);
        if (source == null) return -1;
        Bitmap scaled = source;
        if (height > 0 && height != source.getHeight()) {
            int width = Math.max(1, Math.round(source.getWidth() * (float) height / source.getHeight()));
            scaled = Bitmap.createScaledBitmap(source, width, height, true);
        }
        try (FileOutputStream stream = new FileOutputStream(out)) {
            Bitmap.CompressFormat format = out.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            return scaled.compress(format, 90, stream) ? 0 : -2;
        } catch (IOException e) {
            return -2;
        } finally {
            if (scaled != source) scaled.recycle();
            source.recycle();
        }
    }
}
