/*
 * Source over a Bitmap that only reports the BITMAP type; data, offset and key storage come from
 * Source.
 */
package com.melsatra.insta360.sdk.render.source;

import android.graphics.Bitmap;

/**
 * A picture already in memory, which the renderers take through getData (nothing in this program
 * makes one). Its lens layout is the default one unless an offset is given through updateOffset.
 */
public class BitmapSource extends Source<Bitmap> {

    @Override
    public SOURCE_TYPE getType() {
        return SOURCE_TYPE.BITMAP;
    }
}
