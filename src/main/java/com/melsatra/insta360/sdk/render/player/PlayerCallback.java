/*
 * Prepared and error notices a player sends to its renderer.
 */
package com.melsatra.insta360.sdk.render.player;

/**
 * What a player tells the renderer it plays for.
 */
public interface PlayerCallback {

    void onPlayerPrepareOK();

    void onPlayerError(int what, int extra);
}
