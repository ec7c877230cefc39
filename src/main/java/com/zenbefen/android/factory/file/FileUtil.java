/*
 * Copies a stream to a file under a folder, making the folder first and closing both streams in
 * every case.
 */
package com.zenbefen.android.factory.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes downloaded data to files.
 */
public class FileUtil {

    /**
     * Writes all of input to dir/fileName (creating dir), closes input and returns the file;
     * null when the writing fails.
     */
    public File write2SDFromInput(String dir, String fileName, InputStream input) {
        // mkdirs also makes any missing parent folders.
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(folder, fileName);
        OutputStream output = null;
        try {
            // FileOutputStream replaces the contents of an existing file at that path.
            output = new FileOutputStream(file);
            // Reads at most 8192 bytes at a time; -1 marks the end of the stream, and an empty
            // input gives an empty file that is still returned.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                output.write(buffer, 0, n);
            }
            output.flush();
            // Returned before the finally block runs, so the streams are closed by the time the
            // caller gets the file.
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            // A failure part-way can leave a partly written file at the path even though null is
            // returned.
            return null;
        } finally {
            // Runs on both success and failure, so the caller must not close input itself or use
            // it afterwards.
            try {
                if (output != null) {
                    output.close();
                }
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
