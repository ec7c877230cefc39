package com.zenbefen.android.factory.ui.views;

import android.content.Context;
import android.widget.VideoView;

/** The player of VideoViewLayout: a VideoView. */
public class MyVideoView extends VideoView {

	public MyVideoView(Context context) {
		super(context);
	}
}
