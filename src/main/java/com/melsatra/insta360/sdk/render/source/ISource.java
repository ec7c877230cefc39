/*
 * Contract every renderable source meets, generic in its data type. The data is a path or url
 * string for images and videos, or a Bitmap for in-memory pictures, plus an offset and string
 * key-value extras.
 */
package com.melsatra.insta360.sdk.render.source;

import com.melsatra.insta360.sdk.render.vo.FishEyeMode;

/**
 * Data a renderer shows: its type, the data itself (a path, url or bitmap) and the fish-eye lens
 * layout parsed from its offset text.
 */
public interface ISource<T> {

    enum SOURCE_TYPE {
        IMAGE, BITMAP, VIDEO, LIVE_STREAM
    }

    SOURCE_TYPE getType();

    T getData();

    FishEyeMode getTextureVO();

    String getOffset();

    void updateOffset(String offset);

    /**
     * Whether the source's own offset was applied rather than the default one.
     */
    boolean hasOffset();

    String getString(String key);

    void putString(String key, String value);
}
