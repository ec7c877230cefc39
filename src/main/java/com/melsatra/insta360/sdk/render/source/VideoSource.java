/*
 * Holds a video path or url with the type its creator chose, and can check that a local file is
 * present before playback.
 */
package com.melsatra.insta360.sdk.render.source;

import com.melsatra.insta360.sdk.render.exception.SourceException;

import java.io.File;

/**
 * A video file, video url or live stream, given by its path or url. Its lens layout is the default
 * one unless an offset is given through updateOffset.
 */
public class VideoSource extends Source<String> {

    private final SOURCE_TYPE type;

    public VideoSource(String url, SOURCE_TYPE type) {
        this.data = url;
        this.type = type;
    }

    @Override
    public SOURCE_TYPE getType() {
        return type;
    }

    /**
     * A local file ("/..." or "file://...") must exist (code 101); urls are left to the player.
     */
    public void checkExists() throws SourceException {
        String path = data.startsWith("file://") ? data.substring("file://".length()) : data;
        if (path.startsWith("/") && !new File(path).exists()) {
            throw new SourceException(101, this);
        }
    }
}
