// Stand-in for the ISurfacePlayer of the SDK's modified Rajawali 3D engine build (real Rajawali has
// none): a video player that draws into a Surface, with its listeners. The SDK's player
// (com.melsatra.insta360.sdk.render.player) implements it.
package org.rajawali3d.materials.textures;

import android.view.Surface;

public interface ISurfacePlayer {

    interface OnCompletionListener {
        void onCompletion(ISurfacePlayer player);
    }

    interface OnPreparedListener {
        void onPrepared(ISurfacePlayer player);
    }

    interface OnStateChangedListener {
        void onStopped();

        void onPaused();

        void onPlaying();

        void onPositionChanged(long position, long duration);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(ISurfacePlayer player);
    }

    interface OnErrorListener {
        boolean onError(ISurfacePlayer player, int what, int extra);
    }

    void initPlayer();

    void setDataSource(String path);

    void setSurface(Surface surface);

    Surface getSurface();

    void setLooping(boolean looping);

    void start();

    void pause();

    void stop();

    boolean isPlaying();

    long getDuration();

    void destroy();

    void release();

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnStateChangedListener(OnStateChangedListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnErrorListener(OnErrorListener listener);
}
