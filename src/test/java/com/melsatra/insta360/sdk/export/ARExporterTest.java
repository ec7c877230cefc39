/*
 * Robolectric tests of ARExporter.start on a synthetic two-colour panorama written to a temporary
 * folder. They check the output size of a stitched thumbnail and of a little-star image, and the
 * return codes 0, -3 and -998. They also check that listeners given to one start call still
 * receive results from later calls that pass none.
 */
package com.melsatra.insta360.sdk.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ARExporterTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();

    /** A 200x100 panorama: blue sky over green ground. */
    private String panorama() throws Exception {
        Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        // Rows 50 to 99 turn green, so the top half is sky and the bottom half is ground.
        for (int y = 50; y < 100; y++) for (int x = 0; x < 200; x++) b.setPixel(x, y, Color.GREEN);
        File f = dir.newFile("pano.png");
        try (FileOutputStream out = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
        return f.getPath();
    }

    @Test
    public void stitchWritesImageOfAskedHeight() throws Exception {
        String out = new File(dir.getRoot(), "stitch.jpg").getPath();
        // With a null offset and height 50 on the 200x100 source, the output is expected at
        // 100x50, which keeps the 2:1 ratio.
        assertEquals(0, ARExporter.getInstance(context).start(panorama(), out, null, 50, ARExporter.TYPE_THUMBNAIL_STITCH));
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(out, o);
        assertEquals(50, o.outHeight);
        assertEquals(100, o.outWidth);
    }

    @Test
    public void littleStarWritesTwoToOneImageAndDeletesTemp() throws Exception {
        String out = new File(dir.getRoot(), "star.png").getPath();
        // An empty offset string and a height of 0 are accepted here, and the result keeps the
        // source's 200x100.
        assertEquals(0, ARExporter.getInstance(context).start(panorama(), out, "", 0, ARExporter.TYPE_THUMBNAIL_LITTLESTAR));
        Bitmap star = BitmapFactory.decodeFile(out);
        assertEquals(100, star.getHeight());
        assertEquals(200, star.getWidth());
        // the temp image is JPEG, so colours come back near, not exact: ground in the middle, sky at the corner
        assertTrue(Color.green(star.getPixel(100, 50)) > 200 && Color.blue(star.getPixel(100, 50)) < 50);
        assertTrue(Color.blue(star.getPixel(0, 0)) > 200 && Color.green(star.getPixel(0, 0)) < 50);
        // The little-star path writes temp.jpg in the external cache directory, and the test
        // expects that file removed once start returns.
        assertFalse(new File(context.getExternalCacheDir(), "temp.jpg").exists());
    }

    @Test
    public void stitchWithOffsetGoesThroughComposerListeners() throws Exception {
        File offset = dir.newFile("offset.txt");
        java.nio.file.Files.write(offset.toPath(), "2_1000_1000_1000".getBytes());
        // done[0] counts finish callbacks and done[1] keeps the last error code passed to the
        // second listener.
        int[] done = new int[2];
        ARExporter exporter = ARExporter.getInstance(context);
        String pano = panorama();
        // A readable offset file with height 40 must return 0 and call the finish listener exactly
        // once, synchronously.
        assertEquals(0, exporter.start(pano, dir.getRoot() + "/s.jpg", offset.getPath(), 40, ARExporter.TYPE_THUMBNAIL_STITCH,
                () -> done[0]++, code -> done[1] = code, null));
        assertEquals(1, done[0]);
        // a later call without listeners reports to the ones set before; an unreadable offset is an error
        assertEquals(-3, exporter.start(pano, dir.getRoot() + "/t.jpg", dir.getRoot() + "/none", 40, ARExporter.TYPE_THUMBNAIL_STITCH));
        assertEquals(-3, done[1]);
    }

    @Test
    public void videoWithoutOffsetReturnsMinus998() throws Exception {
        // TYPE_COMPOSER with an empty offset returns -998 instead of writing a video.
        assertEquals(-998, ARExporter.getInstance(context).start(panorama(), dir.getRoot() + "/v.mp4", "", 0, ARExporter.TYPE_COMPOSER));
    }
}
