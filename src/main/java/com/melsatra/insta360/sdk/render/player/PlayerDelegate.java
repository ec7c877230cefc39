/*
 * Gives a renderer one place to reach its current player, which setPlayer can swap. Only isPlaying
 * and getDuration accept an empty delegate, returning false and 0. Every other call needs a player
 * set first, or it throws NullPointerException.
 */
package com.melsatra.insta360.sdk.render.player;

import org.rajawali3d.materials.textures.ISurfacePlayer;

/**
 * Holds a renderer's player and passes the calls on to it.
 */
public class PlayerDelegate {

    private ISurfacePlayer player;

    public ISurfacePlayer getPlayer() {
        return player;
    }

    public void setPlayer(ISurfacePlayer player) {
        // Swapping players does not carry over listeners, looping or position, so set them again
        // on the new player.
        this.player = player;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public long getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    /** Goes on from where pause stopped. */
    public void resume() {
        // This is the same call as start, so with SurfaceMediaPlayer a resume also sends onPlaying
        // again and restarts the position updates.
        player.start();
    }

    public void stop() {
        player.stop();
    }

    public void destroy() {
        player.destroy();
    }

    public void setOnCompletionListener(ISurfacePlayer.OnCompletionListener listener) {
        player.setOnCompletionListener(listener);
    }

    public void setOnPreparedListener(ISurfacePlayer.OnPreparedListener listener) {
        player.setOnPreparedListener(listener);
    }

    public void setOnStateChangedListener(ISurfacePlayer.OnStateChangedListener listener) {
        player.setOnStateChangedListener(listener);
    }

    public void setOnSeekCompleteListener(ISurfacePlayer.OnSeekCompleteListener listener) {
        player.setOnSeekCompleteListener(listener);
    }

    public void setOnErrorListener(ISurfacePlayer.OnErrorListener listener) {
        player.setOnErrorListener(listener);
    }
}
