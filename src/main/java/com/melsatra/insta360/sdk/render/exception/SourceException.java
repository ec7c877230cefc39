/*
 * Checked error for a source that failed to load, with the code and source data in the message,
 * e.g. "source error 101, data:/sdcard/a.mp4"; a null source gives "data:null".
 */
package com.melsatra.insta360.sdk.render.exception;

import com.melsatra.insta360.sdk.render.source.ISource;

/**
 * A source that could not be loaded. Codes: 101 missing file or failed uri, 102 nothing decoded or
 * download failed, 103 unknown scheme. The message names the code and the source's data.
 */
public class SourceException extends Exception {

    public SourceException(int code, ISource source) {
        super("source error " + code + ", data:" + (source == null ? null : source.getData()));
    }
}
