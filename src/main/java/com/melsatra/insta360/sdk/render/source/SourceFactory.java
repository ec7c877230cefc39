/*
 * Picks a source class for a url by its scheme or extension. Live streams are checked first, so an
 * .m3u8 or rtsp url never counts as a plain video.
 */
package com.melsatra.insta360.sdk.render.source;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Makes the source for a path or url from its scheme and file extension: rtmp, rtsp, usb and .m3u8
 * are live streams, video extensions videos, image extensions images. Anything else gives null.
 */
public class SourceFactory {

    private static final List<String> VIDEO = Arrays.asList("mp4", "mov", "m4v", "3gp", "mkv", "avi", "flv", "ts", "webm");
    private static final List<String> IMAGE = Arrays.asList("jpg", "jpeg", "png", "bmp", "webp");

    public static ISource create(String url) {
        if (url == null) {
            return null;
        }
        String lower = url.toLowerCase(Locale.US);
        String path = lower.replaceAll("[?#].*$", "");
        // With no dot, lastIndexOf gives -1, so the whole path becomes the "extension" and only
        // matches when it equals a listed one.
        String extension = path.substring(path.lastIndexOf('.') + 1);
        if (lower.startsWith("rtmp://") || lower.startsWith("rtsp://") || lower.startsWith("usb://") || extension.equals("m3u8")) {
            // The source keeps the url as given, not the lower-cased copy.
            return new VideoSource(url, ISource.SOURCE_TYPE.LIVE_STREAM);
        } else if (VIDEO.contains(extension)) {
            return new VideoSource(url, ISource.SOURCE_TYPE.VIDEO);
        } else if (IMAGE.contains(extension)) {
            return new ImageSource(url);
        }
        return null;
    }
}
