package com.zenbefen.android.factory.ui.views.imageview;

import android.content.Context;
import android.graphics.Path;
import android.util.AttributeSet;

/** An ImageView whose picture is drawn in a circle (the largest that fits). */
public class CircleImageView extends RoundImageView {

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void shape(Path clip, int w, int h) {
		clip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
	}
}
