/*
 * Robolectric tests of how ImageSource reads an offset from a JPEG's comment segment. jpeg writes
 * a minimal file of start marker, optional comment and end marker. The tests cover an offset given
 * as plain text, one given as Base64, the fallback when there is none, and the error code for an
 * unsupported URL scheme.
 */
package com.melsatra.insta360.sdk.render.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melsatra.insta360.sdk.render.exception.SourceException;
import com.melsatra.insta360.sdk.render.vo.FishEyeMode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class ImageSourceTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    /**
     * The text the JPEG carries. Expected values come from FishEyeMode.parseOffset of this same
     * string rather than from fixed numbers.
     */
    private static final String OFFSET = "2_700.00_720.00_710.00_0.00_0.00_0.00_700.00_2160.00_720.00_0.00_0.00_0.00_2880_1440";

    /** A JPEG's start and end markers, with a comment segment holding the text when one is given. */
    private File jpeg(String comment) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // FF D8 is the JPEG start-of-image marker; FF D9 at the end closes the image.
        out.write(new byte[]{(byte) 0xFF, (byte) 0xD8});
        if (comment != null) {
            byte[] text = comment.getBytes(StandardCharsets.UTF_8);
            // The COM segment is FF FE followed by a big-endian two-byte length that counts
            // itself, hence text length plus 2; for example, 100 bytes of text give 00 66.
            out.write(new byte[]{(byte) 0xFF, (byte) 0xFE, (byte) ((text.length + 2) >> 8), (byte) (text.length + 2)});
            out.write(text);
        }
        out.write(new byte[]{(byte) 0xFF, (byte) 0xD9});
        File file = dir.newFile();
        Files.write(file.toPath(), out.toByteArray());
        return file;
    }

    @Test
    public void takesTheOffsetTheImageCarries() throws Exception {
        ImageSource source = new ImageSource(jpeg(OFFSET));
        // Comparing the toString results checks that the parsed texture matches parsing the same
        // offset directly.
        assertEquals(FishEyeMode.parseOffset(OFFSET).toString(), source.getTextureVO().toString());
        assertEquals(OFFSET, source.getOffset());
        assertTrue(source.hasOffset());
    }

    @Test
    public void fallsBackToTheDefaultOffsetWhenTheImageCarriesNone() throws Exception {
        ImageSource source = new ImageSource(jpeg(null));
        // With no comment segment, the texture uses Source.DEFAULT_OFFSET and hasOffset reports
        // false.
        assertEquals(FishEyeMode.parseOffset(Source.DEFAULT_OFFSET).toString(), source.getTextureVO().toString());
        assertFalse(source.hasOffset());
    }

    @Test
    public void takesAnOffsetCarriedAsBase64() throws Exception {
        ImageSource source = new ImageSource("file://" + jpeg(Base64.getEncoder().encodeToString(OFFSET.getBytes(StandardCharsets.UTF_8))).getPath());
        assertTrue(source.hasOffset());
        assertEquals(OFFSET, source.getOffset());
    }

    @Test
    public void unknownSchemeGivesError103() {
        try {
            new ImageSource("ftp://host/pano.jpg").getBitmapByUrl(RuntimeEnvironment.getApplication());
            fail();
        } catch (SourceException e) {
            // For a scheme it cannot load, the SourceException message must begin with error code
            // 103.
            assertTrue(e.getMessage(), e.getMessage().startsWith("source error 103"));
        }
    }
}
