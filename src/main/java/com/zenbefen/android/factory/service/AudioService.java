/*
 * Runs audio playback in a started service so it outlives screen changes; commands arrive as start
 * intents and news leaves as broadcasts. play releases any old MediaPlayer and prepares the new
 * url asynchronously. onPrepared takes audio focus and starts the track. setPlaying keeps the
 * static playing flag, the stored and broadcast state and the once-a-second progress loop in step.
 * Loss of focus pauses, and release resets every flag, so it runs before each new track, on errors
 * and on destroy.
 */
package com.zenbefen.android.factory.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.zenbefen.android.factory.util.SharedPreferenceService;

/**
 * Plays one audio url with Android's MediaPlayer while the screens that started it come and go.
 * Start extras: "state" = "play" (with "url": a new track), "playing" (resume) or "pause";
 * "outLink" is the link back to the screen that plays (kept for the float window).
 * Broadcasts, each action prefixed with the package name:
 * ".media.state" (String "state": playing, pause, stop) on every change, also kept in the
 * preference "audio_play_state"; ".progress" (long "position", "total" in ms) each second while
 * playing; ".complete" when a track ends; ".telephone" (after ".media.state" pause) when another
 * player (a call) takes the sound and playback pauses. It seeks on ".seekBar" (int "seekBarPosition", a percentage).
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, AudioManager.OnAudioFocusChangeListener {
    /** Who plays: "vod" or "live". */
    public static String MODE = "";
    /**
     * Static, so screens can read it without binding; it is true only between a start and the next
     * pause, completion, error or release.
     */
    public static boolean playing = false;
    /** The link back to the screen that started the track. */
    public static String outLink;

    private MediaPlayer player;
    private boolean prepared;
    /**
     * A main-looper handler, so progress reports run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (player != null && prepared) {
                Intent it = new Intent(getPackageName() + ".progress");
                it.putExtra("position", (long) player.getCurrentPosition());
                it.putExtra("total", (long) player.getDuration());
                sendBroadcast(it);
            }
            // Keeps posting only while playing; setPlaying(false) and release also remove the
            // pending run.
            if (playing) {
                handler.postDelayed(this, 1000);
            }
        }
    };
    private final BroadcastReceiver seekReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (player != null && prepared) {
                int percent = intent.getIntExtra("seekBarPosition", 0);
                // Percent of the duration: 50 of a 200000 ms track seeks to 100000, and the long
                // cast keeps the product from overflowing int.
                player.seekTo((int) ((long) player.getDuration() * percent / 100));
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Used only as a started service; binding returns nothing.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(seekReceiver, new IntentFilter(getPackageName() + ".seekBar"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        // Only a non-null outLink replaces the kept one, so commands without it keep the link of
        // the track that plays.
        if (intent.getStringExtra("outLink") != null) {
            outLink = intent.getStringExtra("outLink");
        }
        String state = intent.getStringExtra("state");
        // An unknown or missing state does nothing beyond the outLink update.
        if ("play".equals(state)) {
            play(intent.getStringExtra("url"));
        } else if ("playing".equals(state)) {
            // These checks make a repeated resume or pause a no-op, so no duplicate state
            // broadcast goes out.
            if (player != null && prepared && !playing) {
                player.start();
                setPlaying(true);
            }
        } else if ("pause".equals(state)) {
            if (player != null && prepared && playing) {
                player.pause();
                setPlaying(false);
            }
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it, so no
        // track restarts by itself.
        return START_NOT_STICKY;
    }

    private void play(String url) {
        release();
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            player.setDataSource(url);
            // Preparation is asynchronous, and the state turns to playing only in onPrepared, so
            // nothing is broadcast until then.
            player.prepareAsync();
        } catch (Exception e) {
            release();
            // A data source that cannot be set reports stop at once.
            sendState("stop");
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Marks the player prepared, then asks for focus each time a track is ready, so that
        // onAudioFocusChange can pause it when another player takes the sound.
        prepared = true;
        ((AudioManager) getSystemService(AUDIO_SERVICE)).requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        mp.start();
        setPlaying(true);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Sets the flag directly instead of through setPlaying, so no pause state is sent and
        // listeners get stop and then complete. The player stays prepared, and the progress loop
        // ends at its next run because playing is false.
        playing = false;
        sendState("stop");
        sendBroadcast(new Intent(getPackageName() + ".complete"));
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Frees the player; returning true keeps MediaPlayer from also calling onCompletion, so no
        // complete broadcast follows the stop.
        release();
        sendState("stop");
        return true;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // The focus-loss constants are negative (loss, transient loss, duck), so any loss pauses;
        // gains are ignored, so playback does not resume by itself after a call.
        if (focusChange < 0 && player != null && playing) {
            player.pause();
            setPlaying(false);
            // Sent after setPlaying's pause broadcast, so receivers see pause first.
            sendBroadcast(new Intent(getPackageName() + ".telephone"));
        }
    }

    /**
     * The one place that keeps the flag, the stored state, the broadcast and the progress loop in
     * step; removing before posting prevents two loops.
     */
    private void setPlaying(boolean on) {
        playing = on;
        sendState(on ? "playing" : "pause");
        handler.removeCallbacks(progress);
        if (on) {
            handler.post(progress);
        }
    }

    private void sendState(String state) {
        // Stored so that a screen opened later can read the last state without having heard the
        // broadcast.
        SharedPreferenceService.getInstance(this).put("audio_play_state", state);
        Intent it = new Intent(getPackageName() + ".media.state");
        it.putExtra("state", state);
        sendBroadcast(it);
    }

    private void release() {
        // Sends nothing; callers broadcast stop when they need to.
        handler.removeCallbacks(progress);
        playing = false;
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        // Read before release clears it, so stop is broadcast only when a track was actually
        // playing.
        boolean wasPlaying = playing;
        release();
        ((AudioManager) getSystemService(AUDIO_SERVICE)).abandonAudioFocus(this);
        // Pairs with the registration in onCreate.
        unregisterReceiver(seekReceiver);
        if (wasPlaying) {
            sendState("stop");
        }
        super.onDestroy();
    }
}
