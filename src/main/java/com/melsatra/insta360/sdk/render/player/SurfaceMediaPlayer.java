/*
 * Keeps the surface, looping flag and listeners in its own fields, so they outlive any one
 * MediaPlayer and are applied again to each new one. The prepared flag tracks whether the current
 * source may be queried. Position updates run on the main thread and stop by themselves once
 * playback is no longer playing. start, pause and stop need a live MediaPlayer, so after destroy
 * they must wait for initPlayer or setDataSource.
 */
package com.melsatra.insta360.sdk.render.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import org.rajawali3d.materials.textures.ISurfacePlayer;

import java.io.IOException;

/**
 * A player over Android's MediaPlayer. setDataSource prepares the source at once, in the
 * background; when it is ready the renderer's PlayerCallback and then the prepared listener are
 * told. While playing, the state listener hears the position every second. destroy frees the
 * MediaPlayer (initPlayer makes a new one); release frees it for good.
 */
public class SurfaceMediaPlayer implements ISurfacePlayer {

    private static final long POSITION_INTERVAL = 1000;

    private final PlayerCallback callback;
    /**
     * Bound to the main looper, so position updates always reach the state listener on the main
     * thread, whichever thread called start.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private boolean looping;
    /**
     * False until MediaPlayer reports prepared. It is cleared on reset, stop, error and destroy,
     * so getDuration never asks an unprepared player.
     */
    private boolean prepared;

    private OnCompletionListener completionListener;
    private OnPreparedListener preparedListener;
    private OnStateChangedListener stateChangedListener;
    private OnSeekCompleteListener seekCompleteListener;
    private OnErrorListener errorListener;

    private final Runnable positionUpdate = new Runnable() {
        @Override
        public void run() {
            // The loop reposts itself only while playing, so a pause, stop or completion ends it
            // at the next tick without an explicit cancel.
            if (isPlaying()) {
                if (stateChangedListener != null) {
                    stateChangedListener.onPositionChanged(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                }
                handler.postDelayed(this, POSITION_INTERVAL);
            }
        }
    };

    public SurfaceMediaPlayer(PlayerCallback callback) {
        this.callback = callback;
        initPlayer();
    }

    @Override
    public void initPlayer() {
        // Does nothing while a player exists, so the constructor and setDataSource can both call
        // it; after destroy it builds a fresh player.
        if (mediaPlayer != null) {
            return;
        }
        prepared = false;
        mediaPlayer = new MediaPlayer();
        // Inside these lambdas this is the SurfaceMediaPlayer, not the MediaPlayer, so outside
        // listeners receive the wrapper.
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            callback.onPlayerPrepareOK();
            if (preparedListener != null) {
                preparedListener.onPrepared(this);
            }
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            if (completionListener != null) {
                completionListener.onCompletion(this);
            }
        });
        mediaPlayer.setOnSeekCompleteListener(mp -> {
            if (seekCompleteListener != null) {
                seekCompleteListener.onSeekComplete(this);
            }
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> onError(what, extra));
    }

    private boolean onError(int what, int extra) {
        // The renderer always hears about the error. The return value tells MediaPlayer whether
        // the error was handled; false (no listener, or one that declines) makes MediaPlayer also
        // fire its completion listener.
        prepared = false;
        callback.onPlayerError(what, extra);
        return errorListener != null && errorListener.onError(this, what, extra);
    }

    @Override
    public void setDataSource(String path) {
        initPlayer();
        // reset returns the player to idle, so a new source can be set even after an earlier one.
        mediaPlayer.reset();
        prepared = false;
        try {
            mediaPlayer.setDataSource(path);
        } catch (IOException e) {
            // A failed set goes through the same error path as a player error, so the renderer and
            // listener see MEDIA_ERROR_UNKNOWN with extra MEDIA_ERROR_IO, and nothing gets
            // prepared.
            onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            return;
        }
        // The stored surface and looping flag are applied again because this may be a fresh
        // MediaPlayer made after destroy.
        mediaPlayer.setSurface(surface);
        mediaPlayer.setLooping(looping);
        mediaPlayer.prepareAsync();
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public Surface getSurface() {
        return surface;
    }

    @Override
    public void setLooping(boolean looping) {
        this.looping = looping;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }
    }

    @Override
    public void start() {
        mediaPlayer.start();
        if (stateChangedListener != null) {
            stateChangedListener.onPlaying();
        }
        // Removing pending updates first keeps a second start from running two update loops at
        // once.
        handler.removeCallbacks(positionUpdate);
        handler.post(positionUpdate);
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
        if (stateChangedListener != null) {
            stateChangedListener.onPaused();
        }
    }

    @Override
    public void stop() {
        mediaPlayer.stop();
        // A stopped MediaPlayer has to be prepared again, so the duration reads 0 until
        // setDataSource runs anew.
        prepared = false;
        if (stateChangedListener != null) {
            stateChangedListener.onStopped();
        }
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /** The duration in ms, or 0 before the source is prepared. */
    @Override
    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public void destroy() {
        // Pending updates are dropped before release, so no queued update runs against the freed
        // player.
        handler.removeCallbacks(positionUpdate);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    @Override
    public void release() {
        destroy();
        // Listeners and surface are cleared only here; destroy keeps them for the next player.
        surface = null;
        completionListener = null;
        preparedListener = null;
        stateChangedListener = null;
        seekCompleteListener = null;
        errorListener = null;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setOnStateChangedListener(OnStateChangedListener listener) {
        stateChangedListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }
}
