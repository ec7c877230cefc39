/*
 * Styling helpers shared by the player views.
 */
package com.zenbefen.android.factory.player.util;

import android.widget.SeekBar;

import com.zenbefen.android.factory.modvodstyle6.R;

/**
 * The players' shared looks.
 */
public class VideoPlayerUtil {

    /** The players' seek bar: a thin track, the played part in colour, a round thumb. */
    public static void setSeekBarBg(SeekBar seekBar) {
        // A null bar is ignored.
        if (seekBar == null) {
            return;
        }
        seekBar.setProgressDrawable(seekBar.getResources().getDrawable(R.drawable.video_seekbar_progress));
        seekBar.setThumb(seekBar.getResources().getDrawable(R.drawable.video_seekbar_thumb));
        // A max of 100 makes progress a percentage; VideoPlayerBase converts it to and from
        // milliseconds on that scale.
        seekBar.setMax(100);
    }
}
