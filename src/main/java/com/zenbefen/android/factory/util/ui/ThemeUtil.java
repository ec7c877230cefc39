/*
 * Applies drawables to views from three sources: resource ids, pictures packaged in assets decoded
 * to bitmaps, and GradientDrawables built in code. Asset lookups go through the application
 * instance rather than a passed context, and setAssetsDrawable builds on getDrawableFromAssets
 * with a resource as fallback. recycleBitmap guards a recycle against null and repeated calls.
 */
package com.zenbefen.android.factory.util.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.factory.base.BaseApplication;
import com.zenbefen.android.factory.util.Util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Sets the app's art on views: resources, pictures packaged in assets, drawn backgrounds.
 */
public class ThemeUtil {

    public static void setImageResource(Context context, ImageView view, int resId) {
        view.setImageResource(resId);
    }

    public static void setBackground(Context context, View view, int resId) {
        view.setBackgroundResource(resId);
    }

    public static void setDrawableLeft(Context context, TextView view, int resId) {
        // The drawable goes in the left slot at its intrinsic size, and the other three slots are
        // cleared with 0.
        view.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    /** A 1 dp border of strokeColor around fillColor (0: none). */
    public static void setStrokeBg(View view, int strokeColor, int fillColor) {
        // A new drawable is built on each call, so views never share one and changing one border
        // leaves the others alone; the stroke width comes from Util.dip2px(1).
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(fillColor);
        bg.setStroke(Util.dip2px(1), strokeColor);
        view.setBackground(bg);
    }

    /** The asset picture name (or name.png); null when the app has none. */
    public static Drawable getDrawableFromAssets(String name) {
        Context app = BaseApplication.getInstance();
        // The bare name is tried first, then with .png appended, so "logo" finds logo.png; a name
        // already ending in .png is found on the first try.
        for (String file : new String[]{name, name + ".png"}) {
            try {
                InputStream in = app.getAssets().open(file);
                // decodeStream returns null for data that is not a picture, and the loop then
                // tries the next name instead of returning.
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                if (bitmap != null) {
                    return new BitmapDrawable(app.getResources(), bitmap);
                }
            } catch (IOException e) {
                // try the next name
            }
        }
        return null;
    }

    /** The asset picture as the view's background; the resource defResId (when not 0) if the asset is missing. */
    public static void setAssetsDrawable(Context context, View view, String asset, int defResId) {
        // A missing asset with defResId 0 leaves the view's current background in place.
        Drawable drawable = getDrawableFromAssets(asset);
        if (drawable != null) {
            view.setBackground(drawable);
        } else if (defResId != 0) {
            view.setBackgroundResource(defResId);
        }
    }

    public static void recycleBitmap(Bitmap bitmap) {
        // Skipping null and already recycled bitmaps lets callers call this more than once on the
        // same bitmap.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
