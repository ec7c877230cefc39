/*
 * Factory for the player view: every call returns a new VideoPlayerBase, with no choice of style.
 */
package com.zenbefen.android.factory.player;

import android.content.Context;

/**
 * Makes the app's video player view.
 */
public class VideoPlayer {

    public static VideoPlayerBase createVideoPlayer(Context context) {
        return new VideoPlayerBase(context);
    }
}
