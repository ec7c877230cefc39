/*
 * Builds its whole row in code, left to right: a wide comment entry, a framed comment icon with a
 * number badge, then favourite, share and download icons at 40x32dp each. Every tap goes to one
 * MixFooterLayoutListener read at tap time, so with no listener set a tap does nothing. The
 * favourite's selected state flips before goFaver is called, so the listener sees the changed
 * state.
 */
package com.zenbefen.android.factory.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.util.Util;

/**
 * The footer of a detail screen: write a comment, the comment list with its count badge, the
 * favourite, share and (when isShow("1")) download-picture buttons. Taps go to the
 * MixFooterLayoutListener. With the favourite enabled the footer marks the favourite button
 * selected/unselected on each tap itself; disabled, the host shows the state (getFaver()).
 */
public class MixFooterViewLayout extends LinearLayout {

	public interface MixFooterLayoutListener {
		void share();

		void comment();

		void downloadPic();

		void goCommentList();

		void goFaver();
	}

	private MixFooterLayoutListener listener;
	private TextView commentBtn;
	private ImageView commentListBtn;
	private TextView commentNum;
	private ImageView faver;
	private ImageView shareBtn;
	private ImageView downloadBtn;
	private boolean faverEnable = true;

	public MixFooterViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int pad = Util.dip2px(8);
		setPadding(pad, pad / 2, pad, pad / 2);

		commentBtn = new TextView(context);
		commentBtn.setText(R.string.mix_footer_write_comment);
		// The same grey as changeStyle's day colour, which the constructor's final setStyle(false)
		// applies again.
		commentBtn.setTextColor(Color.parseColor("#999999"));
		commentBtn.setBackgroundResource(R.drawable.mix_footer_input_bg);
		commentBtn.setPadding(pad, pad / 2, pad, pad / 2);
		// Width 0 with weight 1 gives the entry all the width the fixed-size buttons leave.
		addView(commentBtn, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		FrameLayout commentLayout = new FrameLayout(context);
		commentListBtn = button(R.drawable.mix_footer_comment, "评论");
		commentLayout.addView(commentListBtn, new FrameLayout.LayoutParams(Util.dip2px(40), Util.dip2px(32)));
		commentNum = new TextView(context);
		commentNum.setTextSize(10);
		commentNum.setTextColor(Color.WHITE);
		commentNum.setBackgroundResource(R.drawable.mix_footer_num_bg);
		// Hidden until setCommentNum first runs; nothing here hides it again.
		commentNum.setVisibility(View.GONE);
		// Pinned to the frame's top right, so the badge sits over the icon's corner.
		commentLayout.addView(commentNum, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		addView(commentLayout);

		faver = button(R.drawable.mix_footer_faver, "收藏");
		addView(faver, new LayoutParams(Util.dip2px(40), Util.dip2px(32)));
		shareBtn = button(R.drawable.mix_footer_share, "分享");
		addView(shareBtn, new LayoutParams(Util.dip2px(40), Util.dip2px(32)));
		downloadBtn = button(R.drawable.mix_footer_download, "下载");
		addView(downloadBtn, new LayoutParams(Util.dip2px(40), Util.dip2px(32)));

		commentBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.comment();
				}
			}
		});
		// The listener is on the whole frame, so a tap on the badge also opens the list.
		commentLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.goCommentList();
				}
			}
		});
		// Not clickable, so a tap on the icon falls through to the frame's listener.
		commentListBtn.setClickable(false);
		faver.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With faverEnable false the footer leaves the selected state alone, and the host
				// sets it through getFaver.
				if (faverEnable) {
					faver.setSelected(!faver.isSelected());
				}
				if (listener != null) {
					listener.goFaver();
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
		downloadBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.downloadPic();
				}
			}
		});
		// Applies the day colours.
		setStyle(false);
	}

	private ImageView button(int res, String word) {
		ImageView v = new ImageView(getContext());
		v.setContentDescription(word);
		v.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		v.setImageResource(res);
		return v;
	}

	public void setMixFooterLayoutListener(MixFooterLayoutListener listener) {
		this.listener = listener;
	}

	/** "1" shows the download-picture button, anything else hides it. */
	public void isShow(String show) {
		// Calling equals on "1" handles null, so a null show hides the button.
		downloadBtn.setVisibility("1".equals(show) ? View.VISIBLE : View.GONE);
	}

	public void setFaverEnable(boolean enable) {
		faverEnable = enable;
	}

	public void setShareEnable(boolean enable) {
		// GONE drops the share icon's 40dp slot, and the weighted comment entry widens to fill it.
		shareBtn.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public ImageView getFaver() {
		return faver;
	}

	/** Shows num on the comment badge. */
	public void setCommentNum(int num) {
		// Caps the badge text, e.g. 1500 shows 999+ and 42 shows 42; 0 and negative numbers still
		// show the badge.
		commentNum.setText(num > 999 ? "999+" : String.valueOf(num));
		commentNum.setVisibility(View.VISIBLE);
	}

	public View getCommentNumView() {
		return commentNum;
	}

	/** The starting colours, night or day. */
	public void setStyle(boolean night) {
		// Only delegates to changeStyle, so the start and any later switch use the same colours.
		changeStyle(night);
	}

	/** Turns the footer to night or day colours. */
	public void changeStyle(boolean night) {
		// Only the background and the entry's text change; the icons and the badge keep their
		// colours.
		setBackgroundColor(night ? Color.parseColor("#2b2b2b") : Color.parseColor("#f9f9f9"));
		commentBtn.setTextColor(night ? Color.parseColor("#777777") : Color.parseColor("#999999"));
	}
}
