/*
 * Lets a renderer get its video player from a factory. The default factory always returns a
 * SurfaceMediaPlayer wired to the given callback, whatever type it was built with.
 */
package com.melsatra.insta360.sdk.render.player;

import org.rajawali3d.materials.textures.ISurfacePlayer;

/**
 * Makes the player a renderer plays its video sources with.
 */
public interface IPlayerFactory {

    ISurfacePlayer makePlayer(PlayerCallback callback);

    /**
     * Makes players over Android's MediaPlayer. The IJK player is not part of this build, so every
     * type gets that player.
     */
    class DefaultPlayerFactory implements IPlayerFactory {

        public static final int TYPE_IJKPLAYER = 1;

        public DefaultPlayerFactory() {
        }

        public DefaultPlayerFactory(int type) {
        }

        @Override
        public ISurfacePlayer makePlayer(PlayerCallback callback) {
            // Each call makes a new player, which already holds its own fresh MediaPlayer.
            return new SurfaceMediaPlayer(callback);
        }
    }
}
