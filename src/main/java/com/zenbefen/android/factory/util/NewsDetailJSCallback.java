/*
 * The detail screen implements these methods, one per request of the page's script; arguments are
 * plain strings, and only openApp returns a value.
 */
package com.zenbefen.android.factory.util;

/**
 * What a detail page's script (the JS bridge "news") asks of its screen.
 */
public interface NewsDetailJSCallback {

    void goToLink(String url);

    void goToShare(String plat_name);

    void goToCommentList();

    void openAudioUrl(String column);

    void openVideoUrl(String column);

    void openImageUrl(String url);

    void openImageUrls(String column);

    void goToMoreNews();

    boolean openApp(String packageName, String mainActivity, String params);
}
