/*
 * Wraps the native ARCompose composer. Each thumbnail or compose call builds a fresh ARCompose,
 * attaches listeners, reads the offset text from a file, passes both to the native call and
 * returns its code. The three setters only hold listeners for generateThumbnail; compose ignores
 * them and uses the listeners passed to it. No ARCompose is kept between calls, so calls share no
 * composer state.
 */
package com.melsatra.insta360.sdk.export;

import com.melsatra.arcompose.ARCompose;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stitches stills and videos with the lens offset kept in an offset file, through the native
 * composer. Thumbnails report to the listeners set on this composer; a compose reports to the
 * listeners it is given.
 */
public class ExportComposer {
    private ARCompose.OnCompleteListener onCompleteListener;
    private ARCompose.OnErrorListener onErrorListener;
    private ARCompose.OnProgressListener onProgressListener;

    public void setOnCompleteListener(ARCompose.OnCompleteListener listener) {
        onCompleteListener = listener;
    }

    public void setOnErrorListener(ARCompose.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnProgressListener(ARCompose.OnProgressListener listener) {
        onProgressListener = listener;
    }

    /**
     * @return 0 on success, otherwise the native error code (also sent to the error listener)
     */
    public int generateThumbnail(String srcPath, String offsetPath, String outputPath, int height) {
        // The listeners are read when the call starts, so setting new ones later does not reach a
        // thumbnail already under way.
        ARCompose arCompose = newCompose(onCompleteListener, onErrorListener, onProgressListener);
        return arCompose.generateThumbnail(srcPath, readOffset(offsetPath), outputPath, height);
    }

    public int compose(String srcPath, String offsetPath, String outputPath, int height, int encodeType, ARCompose.OnCompleteListener completeListener, ARCompose.OnErrorListener errorListener, ARCompose.OnProgressListener progressListener) {
        // A new composer per call keeps each compose's listeners apart from the thumbnail
        // listeners and from other composes.
        ARCompose arCompose = newCompose(completeListener, errorListener, progressListener);
        return arCompose.compose(srcPath, readOffset(offsetPath), outputPath, height, encodeType);
    }

    private static ARCompose newCompose(ARCompose.OnCompleteListener complete, ARCompose.OnErrorListener error, ARCompose.OnProgressListener progress) {
        ARCompose arCompose = new ARCompose();
        arCompose.setOnCompleteListener(complete);
        arCompose.setOnErrorListener(error);
        arCompose.setOnProgressListener(progress);
        return arCompose;
    }

    /** The offset file holds the lens offset as one line of text; null when it can't be read. */
    private static String readOffset(String offsetPath) {
        try {
            // The whole file is read and trimmed, so a trailing newline or spaces around the
            // offset are dropped. A missing or unreadable file gives null, which is passed on to
            // the native call unchanged.
            return new String(Files.readAllBytes(new File(offsetPath).toPath()), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            return null;
        }
    }
}
