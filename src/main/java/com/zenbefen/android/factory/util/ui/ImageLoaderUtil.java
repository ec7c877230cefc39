/*
 * Wraps Universal Image Loader behind two calls: one shows a url in an ImageView with an optional
 * placeholder, fade and size, the other fetches a Bitmap for a LoadingImageListener. Both report
 * failure straight to the listener when the url is empty or the loader has not been initialised.
 * setImageLoadMap records a target size per url in a shared concurrent map that the Bitmap fetch
 * later looks up, so it has to run first for that url to have effect. toLoaderListener maps the
 * library's complete, failed and cancelled events onto the app's two callbacks.
 */
package com.zenbefen.android.factory.util.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zenbefen.android.factory.R;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads pictures from urls through Universal Image Loader. The start initialises the loader;
 * until it is initialised (as in a test that does not start it) a picture is not fetched: its
 * view keeps the placeholder and a listener hears onLoadFailed.
 */
public class ImageLoaderUtil {
    /**
     * Placeholder drawables callers can pass as the placeholder argument.
     */
    public static final int loading_50 = R.drawable.loading_50;
    public static final int loading_400 = R.drawable.loading_400;

    /**
     * Callback for both loading paths; onResourceReady receives the Bitmap the library produced,
     * and a cancelled load arrives as onLoadFailed.
     */
    public interface LoadingImageListener {
        <T> void onResourceReady(T t);

        void onLoadFailed();
    }

    /** The size at which a url is to be loaded, as set by setImageLoadMap. */
    private static final Map<String, ImageSize> loadMap = new ConcurrentHashMap<String, ImageSize>();

    /**
     * Shortest form: no placeholder, no listener, fade and caching on, and the view's own size.
     */
    public static void loadingImg(Context context, String url, ImageView view) {
        loadingImg(context, url, view, 0, null, true, true, 0, 0);
    }

    public static void loadingImg(Context context, String url, ImageView view, int width, int height) {
        loadingImg(context, url, view, 0, null, true, true, width, height);
    }

    public static void loadingImg(Context context, String url, ImageView view, int placeholder, int width, int height) {
        loadingImg(context, url, view, placeholder, null, true, true, width, height);
    }

    /** Shows url in view at width x height (0: the view's size), fading in when anim. */
    public static void loadingImg(Context context, String url, ImageView view, int placeholder, LoadingImageListener listener,
                                  boolean anim, boolean cache, int width, int height) {
        // The placeholder is set before the checks so an empty url or an uninitialised loader
        // still leaves it showing; 0 leaves whatever the view already showed.
        if (placeholder != 0) {
            view.setImageResource(placeholder);
        }
        if (TextUtils.isEmpty(url) || !ImageLoader.getInstance().isInited()) {
            if (listener != null) {
                listener.onLoadFailed();
            }
            return;
        }
        // cache switches memory and disk caching together, and the same placeholder serves while
        // loading, on failure and for an empty uri.
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder().cacheInMemory(cache).cacheOnDisk(cache)
                .showImageOnLoading(placeholder).showImageOnFail(placeholder).showImageForEmptyUri(placeholder);
        if (anim) {
            options.displayer(new FadeInBitmapDisplayer(300));
        }
        // Both sides must be positive for a size to be passed: 200 x 0 gives null, and the library
        // then works from the view's measurements.
        ImageSize size = width > 0 && height > 0 ? new ImageSize(width, height) : null;
        // ImageViewAware lets the library track the view it draws into; the final null is the
        // progress listener.
        ImageLoader.getInstance().displayImage(url, new ImageViewAware(view), options.build(), size,
                listener == null ? null : toLoaderListener(listener), null);
    }

    /** Loads url as a Bitmap for the listener, at the size set for it by setImageLoadMap. */
    public static void loadingImg(Context context, String url, LoadingImageListener listener) {
        // Unlike the view form, listener is required here, and is called directly on the failure
        // path.
        if (TextUtils.isEmpty(url) || !ImageLoader.getInstance().isInited()) {
            listener.onLoadFailed();
            return;
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        // loadMap.get gives null when setImageLoadMap was never called for this url or was given a
        // non-positive size, and then no target size is passed to the library.
        ImageLoader.getInstance().loadImage(url, loadMap.get(url), options, toLoaderListener(listener));
    }

    /** Notes the size (width x height) at which url is to be loaded, and returns url. */
    public static String setImageLoadMap(String url, int loadingRes, int width, int height, int imageWidth, int imageHeight) {
        // Only a non-empty url with both sizes positive is recorded, and a later call for the same
        // url replaces its size. Returning url lets the call wrap a url argument inline.
        if (!TextUtils.isEmpty(url) && width > 0 && height > 0) {
            loadMap.put(url, new ImageSize(width, height));
        }
        return url;
    }

    /** The url of a picture at a size; the API serves each picture at one size, so it is the url itself. */
    public static String getImageUrlByWidthHeight(String url, int width, int height) {
        return url;
    }

    /**
     * Adapts the library listener so a cancel counts as a failure, leaving callers only success
     * and failure to handle.
     */
    private static SimpleImageLoadingListener toLoaderListener(final LoadingImageListener listener) {
        return new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.onResourceReady(loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                listener.onLoadFailed();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                listener.onLoadFailed();
            }
        };
    }
}
