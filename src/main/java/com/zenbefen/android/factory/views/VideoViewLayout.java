/*
 * Builds a layered player in code: the MyVideoView at the bottom, the poster and logo above it,
 * then the top and bottom bars. A host configures it through chained setters and starts playback
 * with setVideoUrl. The host must call onOrientationPortrait or onOrientationLandscape when the
 * screen turns, because only those resize the view and set the full flag that the buttons and the
 * orientation listener read. The host's onResume, onStop and onDestroy calls drive the orientation
 * listener and pause or resume playback.
 */
package com.zenbefen.android.factory.views;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.ui.views.MyVideoView;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ui.ImageLoaderUtil;

import java.util.Map;

/**
 * A video player with its controls: a poster over the player until a url plays, the column logo, a
 * top bar (back, program name, share) and a bottom bar (play/pause, time, full screen). In portrait
 * it is width x width*ratioH/ratioW; in landscape it fills its parent. With auto-rotate on, turning
 * the device sideways asks the host for full screen and turning it upright returns to portrait.
 * Back, share and full screen go to the host's VideoLayoutListener; a play tap after a failed url
 * asks the host to load the url again (loadVideoUrl).
 */
public class VideoViewLayout extends FrameLayout {

	public interface VideoLayoutListener {
		void back();

		void loadVideoUrl(String url);

		void fullScreen();

		void share();
	}

	private VideoLayoutListener listener;
	private MyVideoView videoView;
	private ImageView imageOnVideoView;
	private ImageView logo;
	private ImageView backBtn;
	private TextView programName;
	private ImageView shareBtn;
	private ImageView playBtn;
	private TextView timeText;
	private ImageView fullBtn;

	/**
	 * Default 4:3 ratio, used by onOrientationPortrait until setVideoLayoutBaseData supplies
	 * positive values.
	 */
	private int ratioWidth = 4;
	private int ratioHeight = 3;
	/**
	 * Portrait width in pixels; 0 leaves portrait sizing untouched.
	 */
	private int width;
	/**
	 * True between onOrientationLandscape and onOrientationPortrait. It turns the full-screen
	 * button into back and stops the orientation listener from asking for full screen again.
	 */
	private boolean full = false;
	/**
	 * The back button's portrait visibility; in full screen the button always shows.
	 */
	private boolean showBack = false;
	private boolean autoRotate = false;
	private OrientationEventListener orientationListener;

	private String videoUrl;
	/**
	 * Set by the error callback and cleared by a new url; while it is set, a play tap asks the
	 * host to load again.
	 */
	private boolean failed = false;
	/**
	 * Set only when onStop paused a playing video, so onResume does not start a video the user had
	 * paused.
	 */
	private boolean resumePlay = false;
	/**
	 * Position that the next setVideoUrl seeks to; it is used once and then reset to 0.
	 */
	private long play_position = 0;
	/**
	 * When positive, shown as the length in place of the player's own.
	 */
	private long mDuration = 0;
	private boolean isLive = false;

	public VideoViewLayout(Context context) {
		this(context, null);
	}

	public VideoViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
		videoView = new MyVideoView(context);
		// Added first, so every later layer draws above the video.
		addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		imageOnVideoView = new ImageView(context);
		imageOnVideoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The poster covers the whole video until setVideoUrl hides it.
		addView(imageOnVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		logo = new ImageView(context);
		logo.setVisibility(View.GONE);
		addView(logo, new LayoutParams(Util.dip2px(48), Util.dip2px(48), Gravity.CENTER));

		LinearLayout top = new LinearLayout(context);
		top.setGravity(Gravity.CENTER_VERTICAL);
		backBtn = icon(R.drawable.video_layout_back, "返回");
		backBtn.setVisibility(View.GONE);
		top.addView(backBtn, new LinearLayout.LayoutParams(Util.dip2px(40), Util.dip2px(40)));
		programName = new TextView(context);
		programName.setTextColor(Color.WHITE);
		programName.setSingleLine(true);
		top.addView(programName, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		shareBtn = icon(R.drawable.video_layout_share, "分享");
		top.addView(shareBtn, new LinearLayout.LayoutParams(Util.dip2px(40), Util.dip2px(40)));
		addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

		LinearLayout bottom = new LinearLayout(context);
		bottom.setGravity(Gravity.CENTER_VERTICAL);
		playBtn = icon(R.drawable.player_icon_play_2x, "播放");
		bottom.addView(playBtn, new LinearLayout.LayoutParams(Util.dip2px(40), Util.dip2px(40)));
		timeText = new TextView(context);
		timeText.setTextColor(Color.WHITE);
		bottom.addView(timeText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		fullBtn = icon(R.drawable.video_layout_full, "全屏");
		bottom.addView(fullBtn, new LinearLayout.LayoutParams(Util.dip2px(40), Util.dip2px(40)));
		addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.back();
				}
			}
		});
		shareBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.share();
				}
			}
		});
		fullBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// In full screen the same button leaves it through the host's back, e.g. a tap in
				// landscape calls back() and not fullScreen().
				if (full) {
					if (listener != null) {
						listener.back();
					}
				} else if (listener != null) {
					listener.fullScreen();
				}
			}
		});
		playBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Three cases: playing pauses; a failed or missing url asks the host to load the
				// url again, even a null one; otherwise the set url resumes.
				if (videoView.isPlaying()) {
					videoView.pause();
					playBtn.setImageResource(R.drawable.player_icon_play_2x);
				} else if (failed || TextUtils.isEmpty(videoUrl)) {
					if (listener != null) {
						listener.loadVideoUrl(videoUrl);
					}
				} else {
					videoView.start();
					playBtn.setImageResource(R.drawable.player_icon_pause_2x);
				}
			}
		});
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (!isLive) {
					// Shows the total length only, e.g. with mDuration 0 it falls back to the
					// player's duration; live streams skip it.
					timeText.setText(Util.generateTime(mDuration > 0 ? mDuration : mp.getDuration()));
				}
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				failed = true;
				playBtn.setImageResource(R.drawable.player_icon_play_2x);
				// Returning true marks the error handled, so VideoView shows no error dialog and
				// calls no completion listener.
				return true;
			}
		});
	}

	private ImageView icon(int res, String word) {
		ImageView v = new ImageView(getContext());
		v.setContentDescription(word);
		v.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		v.setImageResource(res);
		return v;
	}

	public VideoViewLayout setOnVideoLayoutListener(VideoLayoutListener listener) {
		this.listener = listener;
		return this;
	}

	/** The portrait size: width wide, width * ratioH / ratioW high. */
	public VideoViewLayout setVideoLayoutBaseData(Map<String, String> module_data, int ratioW, int ratioH, int width) {
		// Both ratio parts must be positive or the old ratio stays, which keeps the portrait
		// height's division from being by zero.
		if (ratioW > 0 && ratioH > 0) {
			ratioWidth = ratioW;
			ratioHeight = ratioH;
		}
		this.width = width;
		return this;
	}

	public VideoViewLayout setProgramName(String name) {
		programName.setText(name);
		return this;
	}

	public VideoViewLayout setAutoRoate(boolean autoRotate) {
		this.autoRotate = autoRotate;
		// The listener is made once and reused; later calls only enable or disable it.
		if (autoRotate && orientationListener == null) {
			orientationListener = new OrientationEventListener(getContext()) {
				@Override
				public void onOrientationChanged(int angle) {
					// ORIENTATION_UNKNOWN comes when the device lies flat; with no listener set
					// there is no host to ask.
					if (angle == ORIENTATION_UNKNOWN || listener == null) {
						return;
					}
					// Within 30 degrees of 90 or 270 counts as sideways, and within 20 of 0 as
					// upright; an angle in between, e.g. 45, changes nothing, so small tilts do
					// not flip the screen.
					boolean sideways = (angle > 60 && angle < 120) || (angle > 240 && angle < 300);
					boolean upright = angle < 20 || angle > 340;
					// Sideways only asks the host; the layout turns full when the host calls
					// onOrientationLandscape. Upright locks the activity to portrait, and the host
					// still has to call onOrientationPortrait.
					if (sideways && !full) {
						listener.fullScreen();
					} else if (upright && full && getContext() instanceof Activity) {
						((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
				}
			};
		}
		// Enable or disable follows the flag on every call, so setAutoRoate(false) also silences
		// an existing listener.
		if (orientationListener != null) {
			if (autoRotate) {
				orientationListener.enable();
			} else {
				orientationListener.disable();
			}
		}
		return this;
	}

	/** A live stream shows no time; videoId names what is playing. */
	public VideoViewLayout setLiveVideoData(boolean isLive, String videoId) {
		this.isLive = isLive;
		Util.setVisibility(timeText, isLive ? View.GONE : View.VISIBLE);
		return this;
	}

	public MyVideoView getVideoView() {
		return videoView;
	}

	public ImageView getImageOnVideoView() {
		return imageOnVideoView;
	}

	/** Shows the logo over the poster until a url plays. */
	public void displayLogo(String url) {
		logo.setVisibility(View.VISIBLE);
		// Loaded at 48dp square, the size of the logo's view.
		ImageLoaderUtil.loadingImg(getContext(), url, logo, Util.dip2px(48), Util.dip2px(48));
	}

	public void setTopBarShowBack(boolean show) {
		showBack = show;
		// In full screen back always shows, as the way out.
		backBtn.setVisibility(show || full ? View.VISIBLE : View.GONE);
	}

	public void setTopShareBtnVisible(boolean visible) {
		shareBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/** Plays url from the play position set before (0 when none). */
	public void setVideoUrl(String url) {
		videoUrl = url;
		failed = false;
		// The poster and logo hide as soon as a url is set, before the video has loaded.
		imageOnVideoView.setVisibility(View.GONE);
		logo.setVisibility(View.GONE);
		videoView.setVideoURI(Uri.parse(url));
		// Seeks before starting and clears the position, so a later url plays from 0 unless a new
		// position is set.
		if (play_position > 0) {
			videoView.seekTo((int) play_position);
			play_position = 0;
		}
		// The icon switches to pause at once; an error later sets it back to play.
		videoView.start();
		playBtn.setImageResource(R.drawable.player_icon_pause_2x);
	}

	public void setmDuration(long duration) {
		mDuration = duration;
	}

	public void setPlay_position(long position) {
		play_position = position;
	}

	public int getCurrentPosition() {
		return videoView.getCurrentPosition();
	}

	public boolean isFull() {
		return full;
	}

	public void onOrientationPortrait() {
		full = false;
		backBtn.setVisibility(showBack ? View.VISIBLE : View.GONE);
		ViewGroup.LayoutParams lp = getLayoutParams();
		// Without layout params from a parent, or without a width from setVideoLayoutBaseData,
		// only the flag and the back button change.
		if (lp != null && width > 0) {
			lp.width = width;
			// Integer division, e.g. a width of 1080 at 16:9 gives 607, and at the default 4:3
			// gives 810.
			lp.height = width * ratioHeight / ratioWidth;
			setLayoutParams(lp);
		}
	}

	public void onOrientationLandscape() {
		full = true;
		backBtn.setVisibility(View.VISIBLE);
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp != null) {
			// MATCH_PARENT fills the parent, which covers the screen only if the parent does.
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			setLayoutParams(lp);
		}
	}

	/** Plays on if the screen's stop paused the player. */
	public void onResume() {
		// Re-enabled only when auto-rotate is on, since onStop disabled it.
		if (autoRotate && orientationListener != null) {
			orientationListener.enable();
		}
		if (resumePlay) {
			resumePlay = false;
			videoView.start();
			playBtn.setImageResource(R.drawable.player_icon_pause_2x);
		}
	}

	public void onStop() {
		if (orientationListener != null) {
			orientationListener.disable();
		}
		if (videoView.isPlaying()) {
			resumePlay = true;
			videoView.pause();
			playBtn.setImageResource(R.drawable.player_icon_play_2x);
		}
	}

	public void onDestroy() {
		if (orientationListener != null) {
			// Disabled before the player stops, so it cannot ask the host for full screen
			// afterwards.
			orientationListener.disable();
		}
		videoView.stopPlayback();
	}
}
