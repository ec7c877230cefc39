/*
 * Builds its whole view tree in code and drives one MediaPlayer at a time through a
 * prepare-then-start cycle. setVideoUrl releases any old player and prepares the new one
 * asynchronously, and onPrepared starts it. The tick runnable on a main-thread handler refreshes
 * the times and the seek bar once a second while playing; start posts it, and pause, completion
 * and release remove it. The surface may be ready before or after the player, so both setVideoUrl
 * and surfaceCreated attach the display. Hosts forward onResume, onPause and onDestroy so playback
 * pauses, resumes and frees the player along with the screen.
 */
package com.zenbefen.android.factory.player;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenbefen.android.factory.actionbar.HogeActionBar;
import com.zenbefen.android.factory.modvodstyle6.R;
import com.zenbefen.android.factory.player.util.VideoPlayerUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ui.ImageLoaderUtil;

import java.util.Map;

/**
 * A video player view over Android's MediaPlayer: the picture (ratioW:ratioH of the given width,
 * or the whole screen in landscape), the channel logo, the program name, and a control bar with
 * play/pause, the played and total times, a seek bar and the full-screen button. A tap on the
 * picture shows or hides the controls (and the screen's action bar given to showWithActionBar).
 * The screen gets the url to play through its VideoPlayListener (loadVideoUrl) and plays it with
 * setVideoUrl.
 */
public class VideoPlayerBase extends FrameLayout implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, SurfaceHolder.Callback {
    private final SurfaceView surface;
    private final ImageView logo;
    private final TextView programName;
    private final LinearLayout controls;
    private final ImageView playBtn;
    private final TextView curTime, endTime;
    private final SeekBar seekBar;
    private final ImageView fullBtn;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Null when nothing is loaded; replaced on every setVideoUrl and set to null by release.
     */
    private MediaPlayer player;
    /**
     * MediaPlayer controls are only legal after preparation, so every control checks this flag as
     * well as null.
     */
    private boolean prepared;
    /**
     * Set only when onPause stopped active playback, so a video the user paused stays paused on
     * return.
     */
    private boolean resumeOnResume;
    /**
     * The current surface holder, or null while the surface is destroyed.
     */
    private SurfaceHolder holder;
    private VideoPlayListener listener;
    private HogeActionBar actionBar;
    /**
     * The portrait size is remembered so that leaving landscape can restore it.
     */
    private int width, portraitHeight;
    /**
     * True in landscape; the full-screen button then acts as back.
     */
    private boolean full;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Does nothing before preparation, so the times read 00:00 until then.
            if (player != null && prepared) {
                long position = player.getCurrentPosition(), total = player.getDuration();
                curTime.setText(Util.generateTime(position));
                endTime.setText(Util.generateTime(total));
                if (total > 0) {
                    // Progress is a percentage, to match the seek bar's max of 100: 30000 ms of
                    // 120000 gives 25. The position is a long, so position*100 cannot overflow,
                    // and a non-positive duration leaves the bar alone instead of dividing by
                    // zero.
                    seekBar.setProgress((int) (position * 100 / total));
                }
                // Reschedules itself only while playing, so the loop ends by itself after a pause
                // or the end of the video.
                if (player.isPlaying()) {
                    handler.postDelayed(this, 1000);
                }
            }
        }
    };

    public VideoPlayerBase(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        surface = new SurfaceView(context);
        // Listens for surface creation so the display can be attached whenever the surface becomes
        // ready.
        surface.getHolder().addCallback(this);
        addView(surface, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        logo = new ImageView(context);
        LayoutParams lp = new LayoutParams(Util.dip2px(48), Util.dip2px(24), Gravity.TOP | Gravity.RIGHT);
        lp.setMargins(0, Util.dip2px(8), Util.dip2px(8), 0);
        addView(logo, lp);

        controls = new LinearLayout(context);
        controls.setOrientation(LinearLayout.HORIZONTAL);
        controls.setGravity(Gravity.CENTER_VERTICAL);
        controls.setBackgroundColor(0x88000000);
        playBtn = new ImageView(context);
        playBtn.setImageResource(R.drawable.video_player_play);
        controls.addView(playBtn, new LinearLayout.LayoutParams(Util.dip2px(40), Util.dip2px(40)));
        curTime = text(context, "00:00");
        controls.addView(curTime);
        seekBar = new SeekBar(context);
        // This also sets the max to 100, which the percentage arithmetic in tick and
        // onStopTrackingTouch relies on.
        VideoPlayerUtil.setSeekBarBg(seekBar);
        controls.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        endTime = text(context, "00:00");
        controls.addView(endTime);
        fullBtn = new ImageView(context);
        fullBtn.setImageResource(R.drawable.video_player_full);
        controls.addView(fullBtn, new LinearLayout.LayoutParams(Util.dip2px(40), Util.dip2px(40)));
        addView(controls, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dip2px(40), Gravity.BOTTOM));

        programName = text(context, "");
        programName.setGravity(Gravity.CENTER);
        // A bottom margin of 40dp, set just below, puts the name right above the 40dp control bar
        // instead of under it.
        addView(programName, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dip2px(40), Gravity.BOTTOM));
        ((LayoutParams) programName.getLayoutParams()).bottomMargin = Util.dip2px(40);

        playBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before preparation are ignored, since start and pause are not legal on an
                // unprepared MediaPlayer.
                if (player == null || !prepared) {
                    return;
                }
                if (player.isPlaying()) {
                    pause();
                } else {
                    start();
                }
            }
        });
        fullBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // In full screen the same button leaves it through the host's back handling.
                    if (full) {
                        listener.back();
                    } else {
                        listener.fullScreen();
                    }
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (player != null && prepared) {
                    // Seeks only when the user lets go, not on every move. The percentage becomes
                    // milliseconds: 40 of a 90000 ms video seeks to 36000. The long cast keeps
                    // duration*progress from overflowing int.
                    player.seekTo((int) ((long) player.getDuration() * seekBar.getProgress() / 100));
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles: visible controls hide and hidden ones show, and the program name and
                // the action bar follow the controls.
                int shown = controls.getVisibility() == VISIBLE ? GONE : VISIBLE;
                controls.setVisibility(shown);
                programName.setVisibility(shown);
                Util.setVisibility(actionBar, shown);
            }
        });
    }

    private static TextView text(Context context, String s) {
        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        tv.setPadding(Util.dip2px(4), 0, Util.dip2px(4), 0);
        tv.setText(s);
        return tv;
    }

    /** The picture is ratioW:ratioH of width in portrait (this player has one style for all modules). */
    public VideoPlayerBase setVideoLayoutBaseData(String sign, Map<String, String> module_data, int ratioW, int ratioH, int width) {
        this.width = width;
        // Height is width*ratioH/ratioW, so 720 wide at 16:9 gives 405. A zero or negative ratioW
        // falls back to 3/4 of the width, 540 for 720.
        this.portraitHeight = ratioW > 0 ? width * ratioH / ratioW : width * 3 / 4;
        // In landscape only the portrait size is stored, to be applied on return to portrait.
        if (!full) {
            setSize(width, portraitHeight);
        }
        return this;
    }

    public VideoPlayerBase setOnVideoPlayListener(VideoPlayListener listener) {
        this.listener = listener;
        return this;
    }

    /** The screen's action bar shows and hides with the controls. */
    public VideoPlayerBase showWithActionBar(HogeActionBar actionBar) {
        this.actionBar = actionBar;
        return this;
    }

    /** Whether the full-screen button turns the screen (shown only then). */
    public VideoPlayerBase setAutoRoate(boolean autoRotate) {
        fullBtn.setVisibility(autoRotate ? VISIBLE : GONE);
        return this;
    }

    /** What play statistics are filed under; no statistics service is part of this program. */
    public VideoPlayerBase setUploadData(boolean upload, String id, String name, String column, String extra) {
        // Returns this unchanged, so builder chains keep working.
        return this;
    }

    public VideoPlayerBase displayLogo(String url) {
        ImageLoaderUtil.loadingImg(getContext(), url, logo);
        return this;
    }

    public void setProgramName(String name) {
        programName.setText(name);
    }

    public void onOrientationPortrait() {
        full = false;
        // Restores the size computed by setVideoLayoutBaseData, which is zero if that was never
        // called.
        setSize(width, portraitHeight);
    }

    public void onOrientationLandscape() {
        full = true;
        setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public boolean isFull() {
        return full;
    }

    private void setSize(int w, int h) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Before the view is attached it may have no layout params; plain ones are made so that
        // the size is still recorded.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(w, h);
        }
        lp.width = w;
        lp.height = h;
        setLayoutParams(lp);
    }

    /**
     * Plays url after the advertisement ad; no advertisement service is part of this program, so
     * the screen is given url at once (without a screen, the player plays it itself).
     */
    public void initAdData(Object ad, String url) {
        // With a host, the url goes back to it and the host calls setVideoUrl; without one, the
        // player plays it directly.
        if (listener != null) {
            listener.loadVideoUrl(url);
        } else {
            setVideoUrl(url);
        }
    }

    /** Plays url from its start. */
    public void setVideoUrl(String url) {
        // Releasing first keeps at most one MediaPlayer per view, so a second url replaces the
        // first.
        release();
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            player.setDataSource(url);
            // If the surface is not ready yet, surfaceCreated attaches it later.
            if (holder != null) {
                player.setDisplay(holder);
            }
            player.prepareAsync();
        } catch (Exception e) {
            release();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // Plays as soon as it is prepared; there is no state where a video loads and stays paused.
        start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playBtn.setImageResource(R.drawable.video_player_play);
        // The player stays prepared, and start is legal after completion, so the play button can
        // start the video again.
        handler.removeCallbacks(tick);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Drops the player entirely; returning true marks the error handled, so MediaPlayer does
        // not also call onCompletion.
        release();
        return true;
    }

    private void start() {
        player.start();
        playBtn.setImageResource(R.drawable.video_player_pause);
        // Removing before posting keeps exactly one tick chain, even after repeated starts.
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    private void pause() {
        player.pause();
        playBtn.setImageResource(R.drawable.video_player_play);
        handler.removeCallbacks(tick);
    }

    /** The played time in ms. */
    public long getCurrentDuration() {
        // 0 while nothing is loaded or the player is still preparing.
        return player != null && prepared ? player.getCurrentPosition() : 0;
    }

    public void onResume() {
        // Clears the flag either way, so one pause leads to at most one resume.
        if (resumeOnResume && player != null && prepared) {
            start();
        }
        resumeOnResume = false;
    }

    public void onPause() {
        if (player != null && prepared && player.isPlaying()) {
            pause();
            resumeOnResume = true;
        }
    }

    /**
     * Stop acts like pause and keeps the prepared player for a later resume.
     */
    public void onStop() {
        onPause();
    }

    public void onDestroy() {
        release();
    }

    /**
     * Can run more than once: after the first call the player is null, and only the flags and the
     * icon are reset.
     */
    private void release() {
        handler.removeCallbacks(tick);
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
        playBtn.setImageResource(R.drawable.video_player_play);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Kept so that a player created later can draw here.
        this.holder = holder;
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // With a null display MediaPlayer plays the sound track only, so audio can go on while the
        // surface is gone.
        this.holder = null;
        if (player != null) {
            player.setDisplay(null);
        }
    }
}
