/*
 * Callbacks a VideoPlayerBase makes into the screen that holds it; VideoPlayerBase here calls only
 * loadVideoUrl, fullScreen and back.
 */
package com.zenbefen.android.factory.player;

/**
 * What a player view asks of the screen that holds it.
 */
public interface VideoPlayListener {
    /** The player is ready for url (after any advertisement): the screen plays it. */
    void loadVideoUrl(String url);

    void finish();

    /** The full-screen button: the screen turns to landscape. */
    void fullScreen();

    void share();

    void comment();

    /** The back button: out of full screen, or off the screen. */
    void back();
}
