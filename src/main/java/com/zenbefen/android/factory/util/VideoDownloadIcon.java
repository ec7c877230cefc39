/*
 * A centred TextView whose text alone shows the state; NewsDetailUtil calls setProgress while the
 * download runs and downloadSuccess once it is done.
 */
package com.zenbefen.android.factory.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.zenbefen.android.factory.R;

/** The download button of a video: "download", then the percent done, then "downloaded". */
public class VideoDownloadIcon extends TextView {

    public VideoDownloadIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setText(R.string.video_download);
    }

    public void setProgress(int progress) {
        // Progress 42 shows "42%"; no range is enforced.
        setText(progress + "%");
    }

    public void downloadSuccess() {
        setText(R.string.video_downloaded);
    }
}
