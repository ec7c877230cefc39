/*
 * Walks JPEG header segments by marker and length until it finds a COM segment, then decodes its
 * body as UTF-8 text. The path variant opens and closes a buffered file stream around the stream
 * variant, which does the parsing.
 */
package com.melsatra.insta360.sdk.render.util;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the offset text an image carries: a JPEG keeps it in a comment (COM) segment among the
 * segments before its image data. The text is returned as found (plain offset or Base64 of it).
 */
public class OffsetUtils {

    private static final int SOI = 0xFFD8;
    private static final int COM = 0xFFFE;
    private static final int SOS = 0xFFDA;
    private static final int EOI = 0xFFD9;

    /**
     * Null when the file cannot be read, is no JPEG or has no comment.
     */
    public static String getImageMetadata(String filePath) {
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(filePath));
            return getImageMetadata(in);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    // A failed close is only printed; the text already read is still returned.
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the stream from its start up to the first comment, leaving it open. Null when the
     * stream is no JPEG, ends early or reaches the image data without a comment.
     */
    public static String getImageMetadata(InputStream stream) {
        DataInputStream in = new DataInputStream(stream);
        try {
            // Every JPEG begins with the SOI marker, so anything else is rejected at once.
            if (in.readUnsignedShort() != SOI) {
                return null;
            }
            while (true) {
                int marker = in.readUnsignedShort();
                // A byte pair that is not a marker, the start of image data or the end marker
                // means no comment lies ahead.
                if ((marker & 0xFF00) != 0xFF00 || marker == SOS || marker == EOI) {
                    return null;
                }
                // The stored length counts its own two bytes, so a field of 16 gives a 14-byte
                // body; a field under 2 is malformed.
                int length = in.readUnsignedShort() - 2;
                if (length < 0) {
                    return null;
                }
                byte[] body = new byte[length];
                // A stream that ends mid-segment throws EOFException here, which the catch turns
                // into null.
                in.readFully(body);
                if (marker == COM) {
                    // Only the first comment is returned, trimmed of surrounding whitespace.
                    return new String(body, StandardCharsets.UTF_8).trim();
                }
            }
        } catch (IOException e) {
            return null;
        }
    }
}
